/*
 * Shows a drawer screen that lists stories and opens each one in a web view, with banner and
 * interstitial ads. StoryListFragment builds one row per storyUrls entry, and a tap calls
 * showStory, which swaps in a StoryWebFragment whose arguments carry the row index under the key
 * "0". That fragment runs LoadStory when a network is up: the task turns the hex entry into bytes,
 * decrypts them with AES into an address, downloads the text, wraps it in HTML and loads it into
 * the WebView. onBackPressed pops the fragment back stack, reloads the interstitial, and asks
 * before closing when the list is showing. storyUrls and adRequest are set in onCreate and shared
 * with the fragments and the back handler.
 */
package com.renvivel.hotstoryapp;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Built once in onCreate and reused for the banner and for every interstitial reload in
     * onBackPressed.
     */
    private AdRequest adRequest;
    /**
     * Its listener shows the ad as soon as a load finishes, so each loadAd call here can end in a
     * shown interstitial.
     */
    InterstitialAd interstitialAd;
    /**
     * Hex-encoded AES ciphertexts, one per list row, indexed by the row position that showStory
     * passes on.
     */
    private String[] storyUrls;

    public static class StoryListFragment extends Fragment {
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.list_content, null);
            ListView listView = (ListView) rootView.findViewById(R.id.list);
            listView.setAdapter(new BaseAdapter() {

                public int getCount() {
                    // One row per entry in storyUrls. The array must be set in onCreate before
                    // this fragment's view is made.
                    return ((HomeActivity) getActivity()).storyUrls.length;
                }

                // Rows build their text and click handler from the position alone, so no item
                // objects or ids are needed.
                public Object getItem(int position) {
                    return null;
                }

                public long getItemId(int position) {
                    return 0;
                }

                public View getView(int position, View convertView, ViewGroup parent) {
                    // convertView is not used, so each call inflates a fresh row.
                    View row = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_content, null);
                    TextView textView = (TextView) row.findViewById(R.id.tv_listitem);
                    textView.setText("HOT STORY " + (position + 1));
                    // Position 0 is labelled "HOT STORY 1", and the title uses the same one-based
                    // label.
                    row.setOnClickListener(new View.OnClickListener() {
                        // Shows the story first, then sets the toolbar title to match the row's
                        // label.
                        public void onClick(View v) {
                            ((HomeActivity) getActivity()).showStory(position);
                            ((HomeActivity) getActivity()).getSupportActionBar().setTitle("HOT STORY " + (position + 1));
                        }
                    });
                    return row;
                }
            });
            return rootView;
        }
    }

    /**
     * Reads its story index from the "0" argument that showStory puts in the bundle.
     */
    public static class StoryWebFragment extends Fragment {

        // Consumes long clicks on the page.
        class LongClickConsumer implements View.OnLongClickListener {
            public boolean onLongClick(View v) {
                return true;
            }
        }

        /**
         * Raw AsyncTask: doInBackground and onPostExecute forward to the typed loadStoryHtml and
         * displayStory.
         */
        public class LoadStory extends AsyncTask {
            ProgressDialog progressDialog;
            /**
             * Starts empty and is only replaced on a successful download, so a failed load shows a
             * blank page.
             */
            public String html = "";
            private final WebView webView;

            LoadStory(WebView webView) {
                this.webView = webView;
            }

            /**
             * Runs on the UI thread through onPostExecute; it closes the dialog from onPreExecute
             * and then loads the HTML with no base URL.
             */
            public void displayStory(Void result) {
                super.onPostExecute(result);
                progressDialog.dismiss();
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            }

            public void onPreExecute() {
                super.onPreExecute();
                // The last argument makes the dialog non-cancelable, so it stays until
                // displayStory dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), "", "", false, false);
            }

            // Decrypts the selected story address and downloads the story text.
            public Void loadStoryHtml(Void... params) {
                String decryptedURL;
                try {
                    // The key is the resource string's bytes in the platform charset; AES accepts
                    // only 16, 24 or 32 byte keys, and any other length makes init throw into the
                    // catch below. "AES" alone uses the provider's default mode and padding.
                    Key aesKey = new SecretKeySpec(StoryWebFragment.this.getString(R.string.tysdpe).getBytes(), "AES");
                    Cipher cipher = Cipher.getInstance("AES");
                    cipher.init(Cipher.DECRYPT_MODE, aesKey);
                    // Picks the entry by the fragment's argument index, turns the hex into bytes
                    // and decrypts them into the address text. getActivity() is called on the
                    // background thread, so a detached fragment gives null and the exception lands
                    // in the outer catch.
                    decryptedURL = new String(cipher.doFinal(((HomeActivity) getActivity()).hexToBytes(((HomeActivity) getActivity()).storyUrls[StoryWebFragment.this.getArguments().getInt("0")])));
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(decryptedURL).openConnection();
                    // Connecting and each read are limited to 60000 ms (60 s).
                    urlConnection.setConnectTimeout(60000);
                    urlConnection.setReadTimeout(60000);
                    // Reads the response with the platform default charset.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String str = reader.readLine();
                        if (str == null) {
                            break;
                        }
                        // Each line is re-terminated with "\n", so "\r\n" endings become "\n" and
                        // the text always ends with a newline.
                        sb.append(str + "\n");
                    }
                    reader.close();
                    try {
                        // The downloaded text goes into the body as is, so any markup in it is
                        // rendered; the style sets white text on a black page.
                        this.html = "<html><head><style type=\"text/css\">body{color: #fff; background-color: #000; background =  file:///android_res/drawable/bg}</style></head><body>" + sb + "</body></html>";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception ex) {
                    // A bad key, bad hex, unreachable address or timeout all end here, and html
                    // keeps whatever it held, which is empty on a first failure.
                    Log.d("MyTag", ex.toString());
                }
                // The result carries no data; displayStory reads the html field instead.
                return null;
            }

            public Object doInBackground(Object... values) {
                return loadStoryHtml((Void[]) values);
            }

            public void onPostExecute(Object result) {
                displayStory((Void) result);
            }
        }

        /**
         * Sets up zoom, overlay scroll bars and the page background, then starts the load or warns
         * about the network.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.web_content, null);
            final WebView webView = (WebView) rootView.findViewById(R.id.webview);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setHapticFeedbackEnabled(false);
            // Returning true from the listener marks every long press as handled, so the WebView's
            // default long-press behaviour does not run.
            webView.setOnLongClickListener(new LongClickConsumer());
            webView.getSettings().setSupportZoom(true);
            webView.setBackgroundResource(R.drawable.bg);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // The check happens only when the view is created; without a network the alert's OK
            // button does nothing and the page stays empty.
            if (((HomeActivity) getActivity()).isNetworkAvailable()) {
                new LoadStory(webView).execute(new Void[0]);
            } else {
                new AlertDialog.Builder(getActivity()).setTitle("Internet").setMessage("Please, Connect to the Internet to read the Stories").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            return rootView;
        }
    }

    /**
     * Adding to the back stack lets Back return from the story to the list.
     */
    private void showStory(int i) {
        Fragment storyWebFragment = new StoryWebFragment();

        Bundle args = new Bundle();
        args.putInt("0", i);
        storyWebFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.lnrContainer, storyWebFragment).addToBackStack(null).commit(); //Here the current fragment is being replaced by a new one.
    }

    private void closeActivity() {
        // Calls the superclass directly so the overridden onBackPressed, which would show the exit
        // dialog again, is skipped.
        super.onBackPressed();
    }

    /**
     * Turns each pair of hex characters into one byte, e.g. "0aff" gives {10, -1}, since the byte
     * cast maps 255 to -1. With an odd length the last character is dropped, and non-hex
     * characters throw NumberFormatException.
     */
    public byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[(hex.length() / 2)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, (i * 2) + 2), 16);
        }
        return bytes;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Unlisted item ids fall through to the shared drawer-closing code below.
        switch (item.getItemId()) {


            case R.id.nav_password:
                Intent passIntent = new Intent(this, MainActivity.class);
                // The "ischange" extra is read by MainActivity; its meaning is defined there.
                passIntent.putExtra("ischange", true);
                startActivity(passIntent);
                break;

            case R.id.nav_share:
                // The store link is built from this app's package name.
                String SHARE_TEXT = "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "HOT STORIES");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                    break;
                } catch (Exception e) {
                    // Both paths break, so a failure to start the chooser is silently ignored.
                    break;
                }
            case R.id.nav_rate:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                // NO_HISTORY keeps the store screen out of the back history, and MULTIPLE_TASK
                // with NEW_DOCUMENT opens it as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(intent);
                    break;
                } catch (ActivityNotFoundException e) {
                    // Used when no installed app handles the market: scheme; this second call has
                    // no catch of its own.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    break;
                }
        }
        // Every item, known or not, ends here: the menu is refreshed, the drawer closes and true
        // marks the item as selected.
        invalidateOptionsMenu();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which the first test
        // handles before isConnected is called.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public void onBackPressed() {
        // popBackStack is asynchronous, so the count read below still includes the entry being
        // popped.
        getFragmentManager().popBackStack(); //Check if there is anything in our Fragment(backstack), pop it out.
        // Every Back press starts a new interstitial load, and the listener from onCreate shows it
        // once loaded.
        interstitialAd.loadAd(adRequest);
        // From a story the count is still 1, so the title is reset; on the list it is 0, because
        // the list fragment is never added to the back stack, and the exit dialog opens.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            new AlertDialog.Builder(this).setTitle("Exit").setMessage("Are you sure you want to Exit?").setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only the Yes button closes the activity; No leaves it open.
                    HomeActivity.this.closeActivity();
                }
            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();

        } else {
            getSupportActionBar().setTitle("HOT STORIES");
        }
    }

    /**
     * storyUrls must be filled before the list fragment builds its view, since getCount reads its
     * length.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstial_add));
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                HomeActivity.this.interstitialAd.show();
            }
        });
        // One entry per list row; the list shows as many rows as this array has entries.
        storyUrls = new String[]{"ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb986a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841c86a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd7ee0eed86cd7b90962b23501da39bbc086a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd86f5376cc53b683f518c90896a9f837d86a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd9f5bf9d2dc313577c4d9d289a6b4688b86a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9ddcde640fb6f4e25577a9a35816de847b786a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd46d42828dcded243c2a03cb274084c2086a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd73ae6ca67f4f2b7f842d4f5693363cf386a13a2993ea0386822765ade0cfc533", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafec261971d4fea0d6d8d6f0cc8a7a0fed7b", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafecf26cc55a4ec34453f77f2ae8adfeeb20", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafec1eabe7d833859ea81d3532f31d2d9dcf", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafec34ae07abcf6fa79490c6ac2faa6528e2", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafeccffd6d3a46a26cc45897bdd4e099e4be", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafeca971099c7d8281e1844a781f002a23ec", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafecb4f95a5c2c26b96116920a226b9ca057", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafec84dcb3f7620f2494a8d7cf5c207c6249", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafecf68aa7ee1d47543cac0e88f04a66bb40", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dde17f13d55abd53f718f246b2d72aafec053ac2602bbf29f43700fe06b89e43f7", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb9261971d4fea0d6d8d6f0cc8a7a0fed7b", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb9f26cc55a4ec34453f77f2ae8adfeeb20", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb91eabe7d833859ea81d3532f31d2d9dcf", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb934ae07abcf6fa79490c6ac2faa6528e2", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb9cffd6d3a46a26cc45897bdd4e099e4be", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb9a971099c7d8281e1844a781f002a23ec", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb9b4f95a5c2c26b96116920a226b9ca057", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb984dcb3f7620f2494a8d7cf5c207c6249", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb9f68aa7ee1d47543cac0e88f04a66bb40", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1d1b30cdba318dac90fb411e559c1bb9053ac2602bbf29f43700fe06b89e43f7", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841c261971d4fea0d6d8d6f0cc8a7a0fed7b", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841cf26cc55a4ec34453f77f2ae8adfeeb20", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841c1eabe7d833859ea81d3532f31d2d9dcf", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841c34ae07abcf6fa79490c6ac2faa6528e2", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841ccffd6d3a46a26cc45897bdd4e099e4be", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841ca971099c7d8281e1844a781f002a23ec", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841cb4f95a5c2c26b96116920a226b9ca057", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841c84dcb3f7620f2494a8d7cf5c207c6249", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841cf68aa7ee1d47543cac0e88f04a66bb40", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd1a5ff59ea0e2741bb5228f903cd3841c053ac2602bbf29f43700fe06b89e43f7", "ec3d5bdcfa5c25253b224131642641fa58999e2417e2a25c308d195d192ea9dd7ee0eed86cd7b90962b23501da39bbc0261971d4fea0d6d8d6f0cc8a7a0fed7b"};
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("HOT STORIES");
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button and keeps its icon in step with the
        // drawer state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        StoryListFragment storyListFragment = new StoryListFragment();
        // Committed without addToBackStack, so the back stack count is 0 while the list is
        // showing.
        getFragmentManager().beginTransaction().replace(R.id.lnrContainer, storyListFragment).commit(); //Here the current fragment is being replaced by a new one.
    }
}
