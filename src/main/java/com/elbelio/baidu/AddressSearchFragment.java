/*
 * Lets the user type a place name, shows live suggestions from the map SDK, then runs a paged
 * in-city place search and hands the tapped result back through OnAddressPickListener before
 * popping itself. Typing drives suggest through textWatcher. Tapping a suggestion or the search
 * button calls searchPoi with page 0, and the more footer of the result list calls it again with
 * pageIndex + 1. Each reply makes one list visible and hides the other. The search objects are
 * created in onViewCreated and destroyed in onDestroyView, so suggest and searchPoi need the view
 * to exist.
 */
package com.elbelio.baidu;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.jallalor.arch.common.extensions.EditTextExtKt;
import com.jallalor.arch.common.extensions.ViewUtilsKtKt;
import com.jallalor.arch.framework.fragment.MvxFragment;
import com.jallalor.arch.framework.prestenter.Presenter;
import com.jallalor.easyrecyclerview.EasyRecyclerView;
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;

public class AddressSearchFragment extends MvxFragment<Presenter> {
    private ImageView backButton, clearButton;
    private EditText searchEdit;
    private TextView searchButton;
    private SuggestionSearch suggestionSearch;
    private PoiSearch poiSearch;
    private EasyRecyclerView sugRecycler, searchRecycler;
    /**
     * The same adapter class backs both lists; only sugAdapter gets icons and the typed keyword.
     */
    private SugAdapter sugAdapter, searchAdapter;
    /**
     * pageIndex is the last page that came back without error. It only advances in the success
     * branch of searchPoi, so a failed load-more asks for the same page again. pageSize is the
     * capacity sent with every request.
     */
    private int pageIndex = 0, pageSize = 10;

    /**
     * Callback for a tapped result; it runs before the fragment pops itself.
     */
    interface OnAddressPickListener {
        public void onAddressPicked(PoiAddress poi);
    }

    private OnAddressPickListener pickListener;
    /**
     * City of the current result search, kept so that load-more pages query the same city as page
     * 0.
     */
    private String city;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_search, null, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backButton = view.findViewById(R.id.ivBack);
        clearButton = view.findViewById(R.id.ivClear);
        searchEdit = view.findViewById(R.id.etSearch);
        searchButton = view.findViewById(R.id.tvSearch);
        sugRecycler = view.findViewById(R.id.recyclerSug);
        searchRecycler = view.findViewById(R.id.recyclerSearch);

        sugRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        searchRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        sugAdapter = new SugAdapter(getContext());
        sugAdapter.setShowIcon(true);
        sugRecycler.setAdapter(sugAdapter);

        searchAdapter = new SugAdapter(getContext());
        searchAdapter.setShowIcon(false);
        searchRecycler.setAdapter(searchAdapter);

        suggestionSearch = SuggestionSearch.newInstance();
        poiSearch = PoiSearch.newInstance();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the keyboard before going back keeps it from staying open after this
                // screen is gone.
                hideSoftInput();
                getActivity().onBackPressed();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires textWatcher, which calls suggest with an empty keyword
                // and hides both lists.
                searchEdit.setText("");
            }
        });
        // Only starts a location request and passes no listener, so nothing here waits for it.
        // While getCachedAddress returns null, the search city falls back to "中国".
        LocationHelper.requestLocation(getContext(), null);
        searchEdit.addTextChangedListener(textWatcher);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                city = LocationHelper.getCachedAddress() != null ? LocationHelper.getCachedAddress().getCity() : "中国";
                // The button always starts at page 0, which clears the result list once the reply
                // succeeds.
                searchPoi(searchEdit.getText().toString(), city, 0, pageSize);
            }
        });
        sugAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView view, RecyclerView.ViewHolder holder, int position, long id) {
                PoiAddress address = sugAdapter.getItem(position);
                // The watcher is detached while the text is replaced. Otherwise afterTextChanged
                // would call suggest and bring the suggestion list back over the results just
                // requested.
                searchEdit.removeTextChangedListener(textWatcher);
                EditTextExtKt.setTextAndSelectEnd(searchEdit, address.getName());
                searchEdit.addTextChangedListener(textWatcher);
                // The city comes from the suggestion rather than the cached location, so a
                // suggestion in another city is searched there.
                city = address.getCity();
                searchPoi(address.getName(), address.getCity(), 0, pageSize);
            }
        });
        searchAdapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreClick() {

            }

            @Override
            public void onMoreShow() {
                // Asks for the next page of the text now in the edit box, using the stored city.
                // For example, after pages 0 and 1 have loaded it asks for page 2.
                searchPoi(searchEdit.getText().toString(), city, pageIndex + 1, pageSize);
            }
        });
        searchAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView view, RecyclerView.ViewHolder holder, int position, long id) {
                if (pickListener != null) {
                    // The item is fetched only when someone listens, but popChild runs either way,
                    // so any tap closes the screen.
                    PoiAddress address = searchAdapter.getItem(position);
                    pickListener.onAddressPicked(address);
                }
                popChild();
            }
        });
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        //显示软键盘
        ViewUtilsKtKt.showSoftInput2(searchEdit);
    }

    /**
     * Only afterTextChanged acts, so every edit made while the watcher is attached, including
     * setText, starts a new suggestion request.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence text, int start, int before, int count) {

        }

        public void afterTextChanged(Editable editable) {
            suggest(editable.toString());
        }
    };

    /**
     * Stores the keyword on the adapter, sets a listener that captures this keyword, then requests
     * suggestions for the cached city or "中国". An empty keyword sends no request and hides both
     * lists.
     */
    public void suggest(final String keyword) {
        sugAdapter.setKeyword(keyword);
        suggestionSearch.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                // The listener is set even when no request is sent, so with an empty keyword it
                // drops whatever reply reaches it.
                if (suggestionResult == null || suggestionResult.getAllSuggestions() == null || TextUtils.isEmpty(keyword)) {
                    return;
                }
                ArrayList<PoiAddress> sug = new ArrayList<>();
                for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                    PoiAddress address = new PoiAddress();
                    // Coordinates are copied only when a district is present; otherwise latitude
                    // and longitude are left unset on the new PoiAddress.
                    if (info.pt != null && !TextUtils.isEmpty(info.district)) {
                        address.setLatitude(info.pt.latitude);
                        address.setLongitude(info.pt.longitude);
                    }
                    address.setName(info.key);
                    address.setCity(info.city);
                    if (!TextUtils.isEmpty(info.district)) {
                        // For example, city "A" and district "B" give the address "AB". With no
                        // district, the address line is empty rather than just the city.
                        address.setAddress(info.city + info.district);
                    } else {
                        address.setAddress("");
                    }
                    sug.add(address);
                }
                // The list is replaced, not appended, because suggestions are requested without
                // paging.
                sugAdapter.clear();
                sugAdapter.addAll(sug);
                // A suggestion reply always shows the suggestion list and hides the results.
                sugRecycler.setVisibility(View.VISIBLE);
                searchRecycler.setVisibility(View.INVISIBLE);
            }
        });
        if (!TextUtils.isEmpty(keyword)) {
            String city = LocationHelper.getCachedAddress() != null ? LocationHelper.getCachedAddress().getCity() : "中国";
            suggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(keyword).city(city));
        } else {
            sugRecycler.setVisibility(View.INVISIBLE);
            searchRecycler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs one page of an in-city search. Page 0 shows the progress view and, on success, replaces
     * the list; later pages append to it. The final parameter pageIndex is captured by the
     * listener and copied into the field only when that page succeeds. An empty keyword shows a
     * toast and sends nothing.
     */
    public void searchPoi(String keyword, String city, final int pageIndex, int pageSize) {
        if (!TextUtils.isEmpty(keyword)) {
            poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                @Override
                public void onGetPoiResult(PoiResult poiResult) {
                    // Not found on page 0 shows a toast and shows the recycler's empty view; on later
                    // pages an empty list is appended instead.
                    if (poiResult == null || poiResult.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                        if (pageIndex == 0) {
                            showToast("未找到结果");
                            searchRecycler.showEmpty();
                        } else {
                            searchAdapter.addAll(new ArrayList<PoiAddress>());
                        }
                    } else if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        AddressSearchFragment.this.pageIndex = pageIndex;
                        ArrayList<PoiAddress> pois = new ArrayList<>();
                        if (poiResult.getAllPoi() != null) {
                            for (PoiInfo info : poiResult.getAllPoi()) {
                                // An entry without a place, such as a bus line or an area, can't be picked.
                                if (info.location == null) {
                                    continue;
                                }
                                PoiAddress address = new PoiAddress();
                                address.setName(info.name);
                                address.setLatitude(info.location.latitude);
                                address.setLongitude(info.location.longitude);
                                address.setAddress(info.address);
                                address.setCity(info.city);
                                pois.add(address);
                            }
                        }
                        // The adapter keeps the old items until page 0 answers successfully. They
                        // are cleared here, just before the new ones are added.
                        if (pageIndex == 0) {
                            searchAdapter.clear();
                        }
                        // If every entry on the page was skipped for lacking a location, an empty
                        // list is added.
                        searchAdapter.addAll(pois);
                    } else if (poiResult.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                        // An ambiguous keyword gets the same toast as not found, but on any page
                        // it ends in the error view.
                        showToast("未找到结果");
                        searchRecycler.showError();
                    } else if (pageIndex == 0) {
                        // Any other error (the network, the service) ends the progress with the
                        // error view, or a later page's load-more with its paused view.
                        searchRecycler.showError();
                    } else {
                        searchAdapter.pauseMore();
                    }
                }

                @Override
                public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                }

                @Override
                public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

                }

                @Override
                public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

                }
            });
            sugRecycler.setVisibility(View.INVISIBLE);
            searchRecycler.setVisibility(View.VISIBLE);
            // Only page 0 shows the recycler's progress view before the request; later pages leave the list
            // as it is.
            if (pageIndex == 0) {
                searchRecycler.showProgress();
            }
            // The request goes out after the listener is set, so its reply reaches the listener
            // built for this page.
            poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageNum(pageIndex).pageCapacity(pageSize));
        } else {
            showToast("请输入关键词");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both searchers are released here, so suggest and searchPoi must not run after the view
        // is gone.
        if (suggestionSearch != null) {
            suggestionSearch.destroy();
        }
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        // Detaching the watcher keeps a later text change from calling suggest on destroyed
        // searchers.
        searchEdit.removeTextChangedListener(textWatcher);
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        pickListener = listener;
    }

    @Override
    public Presenter createPresenter() {
        // No presenter is used; all the work is done in the fragment.
        return null;
    }
}
