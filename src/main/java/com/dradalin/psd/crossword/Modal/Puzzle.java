/*
 * Jackson-mapped holder for one puzzle entry that binds three JSON keys starting with a hyphen and
 * ignores any other keys.
 */
package com.dradalin.psd.crossword.Modal;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Puzzle {

    @JsonProperty("-solution")
    public String answer;

    @JsonProperty("-number")
    public String number;

    @JsonProperty("-type")
    public String type;


}
