/*
 * Shows one article, identified by the shared PSD.pid, in a view kept invisible until the
 * getArticleDetail1 reply has been handled. getDetails posts the request, and its success callback
 * stores the JSON in output and calls loaddata. loaddata decodes the Base64 HTML into webstring,
 * rewrites a YouTube iframe to an embed URL, and fills the WebView, title, date, author, photo and
 * an optional audio player. The menu opens the article PDF or a login screen, or shares a link
 * built from the title through the Facebook share dialog. MyChromeClient hands full-screen video
 * to YoutubePlayer using videoId.
 */
package com.dradalin.psd.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalin.psd.API.API;
import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.util.FullImage;
import com.dradalin.psd.util.YoutubePlayer;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.util.Scanner;

import nl.changer.audiowife.AudioWife;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

public class ArticleDetails extends Fragment {

    /**
     * Server reply for this article. It is null until getDetails succeeds, which is what onResume,
     * onStart and share check before using it.
     */
    JSONObject output;
    ImageView image;
    TextView head, date, author;
    WebView info;
    /**
     * Set by ArticlesList before the fragment is added, and sent as pageID only when non-null.
     */
    String pageID;


    /**
     * Holds the iframe chunk and then its src URL while loaddata parses it. It stays "" when no
     * iframe chunk mentions youtube.
     */
    String youtube = "";

    /**
     * Video id cut from the embed URL and passed to YoutubePlayer on full screen. It stays null if
     * no YouTube iframe was found.
     */
    String videoId;

    View rootView;
    ViewGroup audioContainer;

    WebChromeClient.CustomViewCallback callBack;

    /**
     * Decoded article HTML after the YouTube rewrites. share reads it to build the link
     * description.
     */
    String webstring;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for the fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;

        // The PDF action needs a stored member id. With an empty PERSONID the login screen is
        // pushed; otherwise the PDF at PSD.pdfPath + PSD.pid is opened. In both cases false is
        // returned.
        if (item.getItemId() == R.id.action_pdf) {

            if (LocalDB.loadStringPreferences(LocalDB.PERSONID, getActivity()).equals("")) {
                ((MainActivity) getActivity()).addFragment(new ArticleDownloadLogin(), false);
            } else {
                PSD.openPDFLink(getActivity(), PSD.pdfPath + PSD.pid);
            }
            flag = false;

        } else {
            // Share still falls through to the superclass, whose result is returned.
            if (item.getItemId() == R.id.action_share) {
                share();
            }
            flag = super.onOptionsItemSelected(item);
        }

        return flag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The Facebook SDK is initialised before share can create a ShareDialog.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        // The view and its loaded content are built once and reused when the view is recreated, so
        // the request is not sent again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.article_details, container, false);
            // Kept hidden until loaddata finishes, so half-filled fields are not seen.
            rootView.setVisibility(View.INVISIBLE);

            audioContainer = (ViewGroup) rootView.findViewById(R.id.audio_container);
            head = (TextView) rootView.findViewById(R.id.heading);
            image = (ImageView) rootView.findViewById(R.id.image);
            info = (WebView) rootView.findViewById(R.id.info);
            author = (TextView) rootView.findViewById(R.id.author);
            date = (TextView) rootView.findViewById(R.id.date);
            getDetails();
        }
        return rootView;
    }

    public void getDetails() {
        RequestParams params = new RequestParams();
        // PSD.pid is the article id that ArticlesList sets before adding this fragment.
        params.put("articleID", PSD.pid);
        if (pageID != null)
            params.put("pageID", pageID);
        API.post(getActivity(), "getArticleDetail1", params, new API.ResponseHandler() {

            @Override
            public void onSuccess(JSONObject output) {
                ArticleDetails.this.output = output;
                // Only the success path fills the screen; on failure the view stays invisible.
                loaddata();
            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            Log.e("DESTROY", "IN DESTROY");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // AudioWife is a single shared instance, so the player set up in loaddata is released
        // together with the fragment.
        AudioWife.getInstance().release();

        super.onDestroy();

    }


    @Override
    public void onStop() {
        super.onStop();
        // Audio is only paused here; the player is released in onDestroy.
        AudioWife.getInstance().pause();

        try {
            info.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            info.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loaddata() {

        try {

            // Any other status leaves the fields empty, and the view is still made visible at the
            // end.
            if (output.optString("status").equals("true")) {

                // articlecontent is Base64-encoded HTML, decoded with the default charset into the
                // markup loaded below.
                webstring = new String(Base64.decode(output.getString("articlecontent"), Base64.DEFAULT));

                // Look for a YouTube iframe in the article and rewrite its src to an embed URL
                Scanner sc = new Scanner(webstring);

                // Splits the HTML on "<iframe" and stops at the first chunk it reaches that
                // mentions youtube, keeping that chunk in youtube.
                while (sc.hasNextLine()) {
                    sc.useDelimiter("<iframe");
                    String temp = sc.next();
                    if (temp.contains("youtube")) {
                        youtube = temp;
                        break;
                    }

                    if (sc.hasNext())
                        youtube += sc.next();
                }

                Scanner sc1 = new Scanner(youtube);
                // Moves past the first src=" on the chunk's first line, so the next token starts
                // with the URL. That token still ends with the closing quote.
                sc1.findInLine("src=\"");
                if (sc1.hasNext())
                    youtube = sc1.next();


                if (youtube.contains("youtube")) {

                    Scanner sc2 = new Scanner(youtube);
                    sc2.useDelimiter("\"");
                    youtube = sc2.next();

                    String ar[] = youtube.split("/");

                    // The video id is the last path segment without its query string, so
                    // ".../embed/abc123?rel=0" gives "abc123".
                    videoId = ar[ar.length - 1].split("\\?")[0];

                    webstring = webstring.replace(youtube, "http://www.youtube.com/embed/" + ar[ar.length - 1]);

                    // The player is widened from width 500 to the full WebView width, and the
                    // empty allowfullscreen attribute is written bare.
                    webstring = webstring.replace("width=\"500\"", "width=\"100%\"");
                    webstring = webstring.replace("allowfullscreen=\"\"", "allowfullscreen");
                    youtube = "http://www.youtube.com/embed/" + ar[ar.length - 1];

                }

                // JavaScript is on for the embedded player, while popups, extra windows and zoom
                // are off.
                info.getSettings().setPluginState(WebSettings.PluginState.ON);
                info.getSettings().setJavaScriptEnabled(true);
                info.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                info.getSettings().setSupportMultipleWindows(false);
                info.getSettings().setSupportZoom(false);

                info.setVerticalScrollBarEnabled(false);
                info.setHorizontalScrollBarEnabled(false);
                info.getSettings().setStandardFontFamily("Open Sans");
                // Text zoom is raised 5 points above the WebView's current value, for example from
                // 100 to 105.
                info.getSettings().setTextZoom(info.getSettings().getTextZoom()+5);
                info.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        Log.e("WebViewClient", url);
                        // Every link tap is handled here and returns true, so the WebView never
                        // navigates. Article images under API.MAIN_URL + "images/articles/" open
                        // in FullImage; anything else goes to another app through ACTION_VIEW.
                        if(url.contains(API.MAIN_URL + "images/articles/")){
                            imagedialog(url);

                        }else{
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                        return true;
                    }

                });
                info.setWebChromeClient(new MyChromeClient());
                // Loaded as text, not as a data URL, so a "#" or "%" in the HTML stays as it is.
                info.loadDataWithBaseURL(null, webstring, "text/html", "UTF-8", null);


                // optString gives "" for a missing key. The getString calls below throw
                // JSONException instead, which skips the rest of this method through the catch.
                date.setText(output.optString("publishdate"));


                // The author line is made visible only when the reply has an author.
                if (!output.optString("author").equals("")) {
                    author.setVisibility(View.VISIBLE);
                    author.setText(output.optString("author"));
                }
                head.setText(output.getString("articletitle"));
                if (!(output.getString("photo").equals(""))) {
                    image.setVisibility(View.VISIBLE);
                    // fit().centerCrop() scales the photo to fill the ImageView's measured size,
                    // with the placeholder shown while loading. A tap opens the same URL full
                    // screen.
                    Picasso.with(getActivity()).load(output.getString("photo")).fit().centerCrop()
                            .placeholder(R.drawable.palaceholder)
                            .into(image);
                    image.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((MainActivity) getActivity()).addFragment(FullImage.newInstance(output.optString("photo")), false);

                        }
                    });

                } else {
                    image.setVisibility(View.GONE);
                }

                //AUDIO
                if (!output.getString("htmlresource").equals("")) {

                    // Spaces become %20 so that Uri.parse gets a usable URL for a path such as
                    // "audio/my talk.mp3".
                    final String audiopath = output.getString("htmlresource").replace(" ", "%20");

                    // Inflating with audioContainer as root attaches the player layout and returns
                    // the container, so the lookups below search inside it.
                    View playerUi = getActivity().getLayoutInflater().inflate(R.layout.awd_main, audioContainer);

                    final View mPlayMedia = playerUi.findViewById(R.id.play);
                    final View mPauseMedia = playerUi.findViewById(R.id.pause);

                    final SeekBar mMediaSeekBar = (SeekBar) playerUi.findViewById(R.id.media_seekbar);
                    final TextView mRunTime = (TextView) playerUi.findViewById(R.id.run_time);
                    final TextView mTotalTime = (TextView) playerUi.findViewById(R.id.total_time);

                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            // Nothing is bound when the article was left within these 3 s.
                            if (getContext() == null) return;
                            AudioWife.getInstance()
                                    .init(getContext(), Uri.parse(audiopath))
                                    .setPlayView(mPlayMedia)
                                    .setPauseView(mPauseMedia)
                                    .setSeekBar(mMediaSeekBar)
                                    .setRuntimeView(mRunTime)
                                    .setTotalTimeView(mTotalTime);
                        }
                    };
                    // The AudioWife setup runs 3000 ms later on the main thread, bound to the
                    // views captured above.
                    handler.postDelayed(r, 3000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after success, after a non-true status and after a caught exception, so the
        // screen is shown once any reply arrives.
        rootView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The WebView is resumed only once content has been loaded.
        if (output != null)
            info.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (output != null)
            info.onResume();
    }

    /**
     * Opens a tapped article image in the FullImage fragment.
     */
    public void imagedialog(String src) {

        ((MainActivity) getActivity()).addFragment(FullImage.newInstance(src), false);

    }

    void share() {

        if (output != null) {

            // The link uses a slug made from the title: lower-cased, trimmed, runs of spaces
            // collapsed and spaces turned into hyphens. For example, " Solar  Power " gives
            // MAIN_URL + "solar-power/" + PSD.pid.
            String url = output.optString("articletitle").toLowerCase();
            url = url.trim().replaceAll(" +", " ").replaceAll(" ", "-");
            url = API.MAIN_URL + url +"/"+PSD.pid;

            ShareLinkContent.Builder b = new ShareLinkContent.Builder()
                    .setContentTitle(output.optString("articletitle"))
                    .setContentUrl(Uri.parse(url));

            if (!output.optString("photo").equals(""))
                b.setImageUrl(Uri.parse(output.optString("photo")));

            // The description is the article HTML reparsed by Jsoup and printed with XHTML
            // escaping. A parse failure drops only the description.
            if (webstring != null) {
                ByteArrayInputStream bt = new ByteArrayInputStream(webstring.getBytes());

                try {

                    // getBytes() above gives the platform charset, UTF-8 on Android.
                    Document doc = Jsoup.parse(bt, "UTF-8", "");

                    doc.outputSettings().escapeMode(Entities.EscapeMode.xhtml);

                    String html = doc.toString();

                    b.setContentDescription(html);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ShareLinkContent content = b.build();

            ShareDialog shareDialog = new ShareDialog(getActivity());

            // The dialog is shown only when the SDK reports that it can share this content.
            if (shareDialog.canShow(content))
                shareDialog.show(content);
        }
    }

    /**
     * Hands the WebView's full-screen video request to the YoutubePlayer activity, passing the
     * videoId parsed in loaddata.
     */
    class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

            super.onShowCustomView(view, callback);
            Log.e("In chrome client", "xxxxxxxxxxxxxxxxxxxxxxx");
            callBack = callback;

            Intent intent =  new Intent(getActivity(),YoutubePlayer.class);
            intent.putExtra("videoID",videoId);
            getActivity().startActivity(intent);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
            Log.e("In chrome url", url);


        }
    }
}
