/*
 * Hosts the side menu: onCreateView builds the item list through Adapter.makeList, shows it with
 * an NLevelAdapter and dispatches taps by the page id stored on each row's label tag. Expandable
 * items are toggled in place. Fixed page ids open particular fragments through
 * MainActivity.addFragment, open a web page through PSD.openLink, or log out, and other custom
 * items open an article list. setUp must be given the DrawerLayout before any tap that closes the
 * drawer, since mDrawerLayout is only assigned there. login and logout add and remove two items at
 * the end of the list, and pageAction opens a page by id from outside the drawer.
 */
package com.dradalin.psd.drawer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.Fragments.AboutPSDfragment;
import com.dradalin.psd.Fragments.ArticlesList;
import com.dradalin.psd.Fragments.CommunityLogin;
import com.dradalin.psd.Fragments.ContactFragment;
import com.dradalin.psd.Fragments.DigitalArchivefragment;
import com.dradalin.psd.Fragments.DilpertFragment;
import com.dradalin.psd.Fragments.HomeFragment;
import com.dradalin.psd.Fragments.JoinNewsLatter;
import com.dradalin.psd.Fragments.ProfileFragment;
import com.dradalin.psd.Fragments.RSSFeedFragment;
import com.dradalin.psd.Fragments.VideoFragment;
import com.dradalin.psd.MainActivity;
import com.dradalin.psd.R;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.crossword.CrosswordList;
import com.dradalin.psd.subscribe.Advertisefragment;
import com.dradalin.psd.subscribe.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();
    public ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    /**
     * Assigned only in onCreateView, so login and logout work only after the view exists.
     */
    private NLevelAdapter adapter;
    /**
     * Replaced in onCreateView by the list from makeList, which is also given to the adapter's
     * constructor. login and logout change this same list object.
     */
    List<NLevelItem> list;
    /**
     * Page id of the last tapped row, read by case 1 of selectItem to pick the article list.
     */
    String pid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<NLevelItem>();
    }

    /**
     * Hides the soft keyboard for the window that v belongs to; v must not be null.
     */
    public void hidekeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.side_menu, container, false);
        mDrawerList = (ListView) layout.findViewById(R.id.drawer_list);

        list = Adapter.makeList(getActivity(), LayoutInflater.from(getActivity()),mDrawerList);
        adapter = new NLevelAdapter(list);
        mDrawerList.setAdapter(adapter);
        // all of your items set up and added
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The item is looked up by position in the adapter, while the page id comes from
                // the tapped view's label tag, set by the row callbacks.
                NLevelListItem item = ((NLevelAdapter) mDrawerList.getAdapter()).getItem(position);
                pid = view.findViewById(R.id.lblListHeader).getTag().toString();
                // The submenu flag is checked before any page id, so an expandable item is only
                // toggled, even when its id also appears below.
                if (item.isHasSubMenu()) {

                    ((NLevelAdapter) mDrawerList.getAdapter()).toggle(position);

                    ((NLevelAdapter) mDrawerList.getAdapter()).getFilter().filter();
                }
                else if(pid.equals("77")){ //add home fragment
                    selectItem(0);
                }
                else if(pid.equals("2")){ //about PSD fragment
                    selectItem(3);
                }
                else if(pid.equals("92")){ //RSS feed
                    selectItem(4);
                }
                else if(pid.equals("74")){ //Contact
                    selectItem(6);
                }
                else if(pid.equals("3")){ //Community
                    selectItem(7);
                }
                else if(pid.equals("4")){ //Subscribe
                    selectItem(8);
                }
                else if(pid.equals("76")){ //Advertise
                    selectItem(9);
                }
                else if(pid.equals("73")){ //Digital Archive Fragment
                    selectItem(10);
                }
                else if(pid.equals("MyProfile")){ //Profile Fragment
                    // MyProfile is the id that login gives its profile item, so this branch can
                    // match only after login.
                    selectItem(11);
                }
                else if(pid.equals("72") || pid.equals("96") ){ //Video
                    // Both video ids open the same VideoFragment. The chosen id is stored in the
                    // static PSD.pid beforehand, since selectItem does not pass it on.
                    PSD.pid = pid;
                    selectItem(2);
                }
                else if(pid.equals("26")){ //Dilbert
                    selectItem(5);
                }
                else if(pid.equals("104")){ //News Latter
                    Fragment newFragment = new JoinNewsLatter();
                    addFragment(newFragment);
                }
                else if(pid.equals("123")){ //German video
                    VideoFragment newFragment = new VideoFragment();
                    // This entry sets the fragment's url field instead of PSD.pid, and it is added
                    // directly rather than through selectItem.
                    newFragment.url="germanVideo";
                    addFragment(newFragment);
                }
                else if(pid.equals("128")){ //cross word
                    Fragment newFragment = new CrosswordList();
                    addFragment(newFragment);
                }
                else if(pid.equals("11") || pid.equals("27") || pid.equals("66") || pid.equals("103")){
                    ((NLevelAdapter) mDrawerList.getAdapter()).toggle(position);
                    ((NLevelAdapter) mDrawerList.getAdapter()).getFilter().filter();
                }
                else if( pid.equals("Logout")){ // Logout User
                    logout();
                }
                else if(pid.equals("106")){ //Open Privacy
                    PSD.openLink(getActivity(),"http://www.publisher.example/privacy-policy");
                    // The link branches close the drawer but, unlike addFragment, leave the
                    // keyboard as it is.
                    mDrawerLayout.closeDrawer(getView());
                }
                else if(pid.equals("107")){ //Open Terms of Service
                    PSD.openLink(getActivity(),"http://www.publisher.example/terms-of-service");
                    mDrawerLayout.closeDrawer(getView());
                }
                else if(pid.equals("129")){ //Open Refund Policy
                    PSD.openLink(getActivity(),"http://www.publisher.example/refund-policy");
                    mDrawerLayout.closeDrawer(getView());
                }
                //------------ ending hardcoded menus -------//
                else {
                    // Reached only for items without a submenu flag whose id has no fixed branch.
                    // Custom items open an article list for pid, and all others show a notice.
                    if(adapter.getItem(position).isCustom()){
                        selectItem(1);
                    }else {
                        PSD.showAlert(getActivity(),"We are working on this page!");
                    }
                }
            }
        });

        return layout;
    }

    /**
     * Shared path for fragments opened directly rather than through selectItem. It closes the
     * drawer, hides the keyboard, then asks MainActivity to add the fragment, passing true as the
     * second argument.
     */
    void addFragment(Fragment newFragment){
        mDrawerLayout.closeDrawer(getView());
        hidekeyboard(getView());
        ((MainActivity)getActivity()).addFragment(newFragment,true);
    }

    /**
     * Must be called with the activity's DrawerLayout and Toolbar before the drawer is used,
     * because every path that closes the drawer relies on the mDrawerLayout set here.
     */
    public void setUp(final DrawerLayout drawerLayout, Toolbar toolbar) {

        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // Every drawer state change, such as the start of a drag or settling open or shut,
                // hides the keyboard.
                hidekeyboard(getView());
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // syncState is posted so it runs after the current layout pass, when the toggle icon can
        // match the drawer's restored open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // This listener fires only when the toggle's drawer indicator is turned off. It then hides
        // the keyboard and acts as a back press.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidekeyboard(getView());
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Maps a fixed index to a fragment, marks that index as checked in the list, closes the drawer
     * and hides the keyboard before adding the fragment. The callers in this class pass only 0 to
     * 11, so they never reach the Coming Soon alert for a null fragment.
     */
    private void selectItem(int position) {
        Fragment newFragment = null;
        switch (position) {
            case 0:
                newFragment = new HomeFragment();
                break;
            case 1:
                // Reads the pid field, so callers set pid before choosing this case.
                newFragment =  ArticlesList.getInstance(pid);
                break;
            case 2:
                newFragment =  new VideoFragment();
                break;
            case 3:
                newFragment =  new AboutPSDfragment();
                break;
            case 4:
                newFragment =  new RSSFeedFragment();
                break;
            case 5:
                newFragment =  new DilpertFragment();
                break;
            case 6:
                newFragment =  new ContactFragment();
                break;
            case 7:
                newFragment =  new CommunityLogin();
                break;
            case 8:
                newFragment =  new Subscribe();
                break;
            case 9:
                newFragment = new Advertisefragment();
                break;
            case 10:
                newFragment = new DigitalArchivefragment();
                break;
            case 11:
                newFragment = new ProfileFragment();
                break;
            default:
                break;
        }

        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(getView());
        hidekeyboard(getView());
        if (newFragment != null) {
            ((MainActivity)getActivity()).addFragment(newFragment,true);
        }else{
            PSD.showAlert(getActivity(),"Coming Soon!");
        }
    }

    /**
     * Appends My Profile and Logout as top-level items after the menu items, with ids that match
     * the MyProfile and Logout branches of the click handler. Their submenu value is "false", so
     * the arrow image stays hidden and needs no click listener. Calling login twice adds the pair
     * twice, while logout removes only one pair.
     */
    public void login() {
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final NLevelItem profileItem=  new NLevelItem(new MenuEntry( "My Profile", "false","MyProfile",""), null, new NLevelView() {
            @Override
            public View getView(NLevelItem item) {
                View view = inflater.inflate(R.layout.list_group, null);
                TextView tv = (TextView) view.findViewById(R.id.lblListHeader);
                ImageView im = (ImageView) view.findViewById(R.id.image);
                HashMap<String, String> entry = item.getWrappedObject().toMap();
                tv.setText(entry.get("name"));
                tv.setTag(entry.get("pid"));
                if (entry.get("submenu").equals("true")) {
                    im.setVisibility(View.VISIBLE);
                } else {
                    im.setVisibility(View.GONE);
                }
                return view;
            }
        });
        list.add(profileItem);

        final NLevelItem logoutItem=  new NLevelItem(new MenuEntry( "Logout", "false","Logout",""), null, new NLevelView() {
            @Override
            public View getView(NLevelItem item) {
                View view = inflater.inflate(R.layout.list_group, null);
                TextView tv = (TextView) view.findViewById(R.id.lblListHeader);
                ImageView im = (ImageView) view.findViewById(R.id.image);
                HashMap<String, String> entry = item.getWrappedObject().toMap();
                tv.setText(entry.get("name"));
                tv.setTag(entry.get("pid"));
                if (entry.get("submenu").equals("true")) {
                    im.setVisibility(View.VISIBLE);
                } else {
                    im.setVisibility(View.GONE);
                }
                return view;
            }
        });
        list.add(logoutItem);

        adapter.getFilter().filter();
    }

    /**
     * Clears the saved member id and drops the last two list items. These are the pair that login
     * appended, as long as nothing was added after them. With fewer than two items, remove throws
     * IndexOutOfBoundsException.
     */
    public void logout() {
        LocalDB.removeStringPreference(LocalDB.MEMBERID, getActivity());
        list.remove(list.size() - 1);
        list.remove(list.size() - 1);
        adapter.getFilter().filter();
    }

    /**
     * The parameter shadows the pid field, so ArticlesList receives this argument rather than the
     * last tapped pid. Unlike the drawer paths, this passes false to addFragment and neither
     * closes the drawer nor hides the keyboard. Any pid not listed opens an article list.
     */
    public void pageAction(String pid){
        Fragment newFragment = null;

        if(pid.equals("2")){ //about PSD
            newFragment = new AboutPSDfragment();
        }
        else if(pid.equals("4")){ //Subscribe
            newFragment = new Subscribe();
        }
        else if(pid.equals("73")) {
            newFragment = new DigitalArchivefragment();
        }
        else if(pid.equals("72") || pid.equals("96") ){ //Video
            // As in the drawer, the video id is stored in the static PSD.pid before the fragment
            // is created.
            PSD.pid = pid;
            newFragment = new VideoFragment();
        }
        else if(pid.equals("128")){ //cross word
            newFragment = new CrosswordList();
        }
        else {
            newFragment =  ArticlesList.getInstance(pid);
        }

        if (newFragment != null) {
            ((MainActivity)getActivity()).addFragment(newFragment,false);
        }else{
            PSD.showAlert(getActivity() ,"Coming Soon!");
        }
    }
}
