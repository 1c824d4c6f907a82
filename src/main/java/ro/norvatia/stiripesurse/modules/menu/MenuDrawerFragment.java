/*
 * Builds the navigation drawer: a category list from NewsSectionDataProvider, a search box, a
 * contact entry and a close button. Category, search and contact clicks each push a Cxense
 * page-view event and then start CategoryActivity, SearchActivity or ContactActivity. Closing goes
 * through the host, which must be a BaseActivity. getLocale supplies the locale for each event's
 * timestamp and language parameter.
 */
package ro.norvatia.stiripesurse.modules.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.piano.android.cxense.CxenseSdk;
import io.piano.android.cxense.model.CustomParameter;
import io.piano.android.cxense.model.PageViewEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ro.selraria.social.stiripesurse.R;
import ro.norvatia.stiripesurse.BaseActivity;
import ro.norvatia.stiripesurse.CategoryActivity;
import ro.norvatia.stiripesurse.ContactActivity;
import ro.norvatia.stiripesurse.SearchActivity;
import ro.norvatia.stiripesurse.data.MenuEntity;
import ro.norvatia.stiripesurse.data.NewsSectionDataProvider;

public class MenuDrawerFragment extends Fragment {
    View mView;
    Context context;
    Button searchButton;
    EditText searchInput;
    SeekBar fontSizeSeekBar;
    Button close;
    TextView contactUsItem;
    ListView categoriesListView;
    TextView fontSizeHelper;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container the layout is attached to it and the container itself is
        // returned, so mView is the parent and lookups search the whole container.
        mView = inflater.inflate(R.layout.menu_fragment, container);
        // The base result is ignored; mView stays as inflated.
        super.onCreateView(inflater, container, savedInstanceState);
        initUI();
        return mView;
    }

    private void initUI() {
        fontSizeHelper = mView.findViewById(R.id.id_textSize);
        categoriesListView = mView.findViewById(R.id.id_menuList);
        close= mView.findViewById(R.id.closeDrawer);
        contactUsItem = mView.findViewById(R.id.contact_us_item);
        searchInput = mView.findViewById(R.id.search_input);
        searchButton = mView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSearch();
            }
        });

        // The click listener reads the provider's menu list by position at click time, so it
        // relies on that list matching what the adapter shows.
        showCategories();

        categoriesListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("test","hunt categoriesListView setonitem:"+NewsSectionDataProvider.getInstance().getMenuListData());
                Log.d("test","hunt categoriesListView setonitem:"+position);
                Log.d("test","hunt categoriesListView setonitem:"+id);
        Log.d("test","hunt categoriesListView setonitem:"+NewsSectionDataProvider.getInstance().getMenuListData().get(position).getId());
        // The category id and name travel as the "id" and "name" extras.
        Intent intent  = new Intent(getActivity(), CategoryActivity.class);
                intent.putExtra("id", NewsSectionDataProvider.getInstance().getMenuListData().get(position).getId());
                intent.putExtra("name", NewsSectionDataProvider.getInstance().getMenuListData().get(position).getName());


                // The event URL carries the category id. The first custom parameter is named by
                // the current timestamp and holds the display language; the second records the
                // category name. No try surrounds this push, so an exception here stops the
                // activity from starting.
                CxenseSdk.getInstance().pushEvents(
                        new PageViewEvent.Builder(getString(R.string.site_id))
                                .location("https://www.newsportal.example/webservice/webservice.php?category="+NewsSectionDataProvider.getInstance().getMenuListData().get(position).getId()+"&device=Android")
                                .addCustomParameters(new CustomParameter(
                                        new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", getLocale()).format(new Date()),
                                        getLocale().getDisplayLanguage()
                                ))
                                .addCustomParameters(new CustomParameter(
                                        "App category",
                                        NewsSectionDataProvider.getInstance().getMenuListData().get(position).getName()
                                ))
                                .build()
                );

                startActivity(intent);


            }
        } );

        // Closing casts the host to BaseActivity, so any other host fails here.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideDrawerMenu();
            }
        });

        /** Set contact us item click listener */
        contactUsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MenuDrawerFragment", "Contact Us clicked");
                Intent contactIntent = new Intent(getActivity(), ContactActivity.class);

                // Track analytics event for contact us click
                try {
                    // Wrapped so that an analytics failure is only logged and the contact screen
                    // still opens.
                    CxenseSdk.getInstance().pushEvents(
                            new PageViewEvent.Builder(getString(R.string.site_id))
                                    .location("https://www.newsportal.example/contact")
                                    .addCustomParameters(new CustomParameter(
                                            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", getLocale()).format(new Date()),
                                            getLocale().getDisplayLanguage()
                                    ))
                                    .addCustomParameters(new CustomParameter(
                                            "App section",
                                            "Contact Us"
                                    ))
                                    .build()
                    );
                } catch (Exception e) {
                    Log.e("MenuDrawerFragment", "Analytics error: " + e.getMessage());
                }

                Log.d("MenuDrawerFragment", "Starting ContactActivity");
                // The drawer is hidden after the activity starts, so it is closed when the user
                // comes back.
                startActivity(contactIntent);
                ((BaseActivity) getActivity()).hideDrawerMenu();
            }
        });
    }

    /**
     * Lists the provider's categories: at creation from its cache, and again when NewsListFragment
     * has fetched the menu listing.
     */
    public void showCategories() {
        try{
            // The call that takes a context runs first, so the provider exists before the
            // no-argument accessor is used. Any exception is only logged and leaves the list
            // without a new adapter.
            NewsSectionDataProvider.getInstance(categoriesListView.getContext());
            Log.d("test","menudrawer getMenuListData"+NewsSectionDataProvider.getInstance().getMenuListData());
            // A plain ArrayAdapter over menu_row shows each entry's toString text and replaces any
            // earlier adapter.
            categoriesListView.setAdapter(new ArrayAdapter(getActivity(), R.layout.menu_row, NewsSectionDataProvider.getInstance().getMenuListData()) );
        } catch (Exception e){
            Log.d("test","categoriesListView exception:"+e);
        }
    }

    /**
     * Runs from the search button. The query text goes into the tracking URL percent-encoded.
     */
    public void goSearch() {

        Intent intent  = new Intent(getActivity(), SearchActivity.class);
        // The raw query goes in the "search" extra; an empty box sends an empty string.
        intent.putExtra("search", searchInput.getText().toString());
        
        // This push is not guarded, so an exception from the SDK prevents SearchActivity from
        // starting.
        CxenseSdk.getInstance().pushEvents(
                new PageViewEvent.Builder(getString(R.string.site_id))
                        .location("https://www.newsportal.example/webservice/webservice.php?search="+Uri.encode(searchInput.getText().toString())+"&device=Android")
                        .addCustomParameters(new CustomParameter(
                                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", getLocale()).format(new Date()),
                                getLocale().getDisplayLanguage()
                        ))
                        .build()
        );

        startActivity(intent);
    }

    /**
     * Helper method to get the locale using appropriate API based on Android version
     */
    private Locale getLocale() {
        // The result both formats the timestamp parameter name and supplies the display-language
        // value in each event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            //noinspection deprecation
            return getResources().getConfiguration().locale;
        }
    }
}
