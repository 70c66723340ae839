package com.dradalin.psd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dradalin.psd.API.LocalDB;
import com.dradalin.psd.Fragments.ArticleDetails;
import com.dradalin.psd.Fragments.HomeFragment;
import com.dradalin.psd.application.PSD;
import com.dradalin.psd.drawer.FragmentDrawer;

import adstandin.AdStandIn;

/**
 * Hosts the toolbar, the navigation drawer and the content area that every screen is shown in.
 */
public class MainActivity extends AppCompatActivity {

    FragmentDrawer drawerFragment;
    View container;
    TextView question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow that the drawer toggle shows while its drawer indicator is off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        container = findViewById(R.id.container_body);
        question = (TextView) findViewById(R.id.question);

        drawerFragment = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        drawerFragment.setUp((DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        if (!LocalDB.loadStringPreferences(LocalDB.MEMBERID, this).equals(""))
            drawerFragment.login();

        // A clue belongs to the crossword on screen, so it goes with any change of screen. On a
        // screen pushed on a drawer screen the toolbar's button goes back instead of opening the drawer.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                question.setVisibility(View.GONE);
                drawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(
                        getSupportFragmentManager().getBackStackEntryCount() < 2);
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_body, new HomeFragment()).commit();
            openArticle(getIntent());
        }
    }

    /**
     * A notification's intent names the article to open.
     */
    void openArticle(Intent intent) {
        String articleID = intent.getStringExtra("article_id");
        if (articleID != null) {
            PSD.pid = articleID;
            addFragment(new ArticleDetails(), false);
        }
    }

    /**
     * topLevel: a screen from the drawer, which starts the back stack anew on Home (Home itself
     * only goes back to it); otherwise the fragment is pushed on the current one. Each entry is
     * named by the fragment's class.
     */
    public void addFragment(Fragment fragment, boolean topLevel) {
        FragmentManager manager = getSupportFragmentManager();
        if (topLevel) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (fragment instanceof HomeFragment)
                return;
        }
        String name = fragment.getClass().getSimpleName();
        manager.beginTransaction()
                .replace(R.id.container_body, fragment, name)
                .addToBackStack(name)
                .commit();
    }

    public void setRedBackground() {
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
    }

    public void setWhiteBackground() {
        container.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    public void showAd() {
        AdStandIn.show(this);
    }

    public void showQuestion(String text) {
        question.setText(text);
        question.setVisibility(View.VISIBLE);
    }
}
