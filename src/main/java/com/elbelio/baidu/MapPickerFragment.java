/*
 * Shows a map with a pin and a paged list of nearby places, lets the user select one, and returns
 * it through AddressReceiver when the toolbar confirm item is tapped. PinMapView moves the map,
 * runs the nearby searches and reports back through PinMapCallback. The adapter mirrors the pages
 * it reports and marks the address it selects. Tapping a list row, or picking a place in
 * AddressSearchFragment, moves the map. A map move clears the selection until the view reports a
 * new one. onResume and onPause are forwarded to the map view.
 */
package com.elbelio.baidu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.jallalor.arch.framework.fragment.MvxFragment;
import com.jallalor.arch.framework.prestenter.Presenter;
import com.jallalor.easyrecyclerview.EasyRecyclerView;
import com.jallalor.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.orhanobut.logger.Logger;

import java.util.List;

public class MapPickerFragment extends MvxFragment<Presenter> {
    private PinMapView pinMapView;
    private EasyRecyclerView recycler;
    private EditText searchEdit;
    private Toolbar toolbar;
    private AddressAdapter adapter;
    // Held here: LocationHelper holds its listener weakly.
    private BDLocationListener locationListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mappicker, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchEdit = view.findViewById(R.id.etSearch);
        toolbar = view.findViewById(R.id.toolBar);
        pinMapView = view.findViewById(R.id.pinMapView);
        // The map view gets its create call first, ahead of every other call on it in this method.
        pinMapView.onCreate(getContext(), savedInstanceState);
        toolbar.setTitle("位置");
        //返回按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        //右侧确定按钮
        toolbar.inflateMenu(R.menu.menu_sure);
        toolbar.getMenu().findItem(R.id.menu_sure).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                confirmSelection();
                return true;
            }
        });

        adapter = new AddressAdapter(getContext());
        adapter.getPager().setPageSize(10);
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreClick() {

            }

            @Override
            public void onMoreShow() {
                // Paging is delegated to the map view, which reports each page through
                // onSearchResult.
                pinMapView.searchNextPage();
            }
        });


        recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);


        pinMapView.setCallback(new PinMapView.PinMapCallback() {
            @Override
            public void onMapMoveStart() {
                // A moving map drops the pick, so confirmSelection shows a toast until
                // onAddressSelected fires again.
                selectedAddress = null;
            }

            @Override
            public void onAddressSelected(PoiAddress poi) {
                selectedAddress = poi;
                // If the address's index lies outside the list, setSelectedPosition refreshes only
                // the previously marked row.
                adapter.setSelectedPosition(adapter.getPosition(poi));

            }

            @Override
            public void onSearchResult(int page, int pageSize, List<PoiAddress> list) {
                // Page 0 replaces the list so a new nearby search does not mix with the places
                // found for the last spot.
                if (page == 0) {
                    adapter.clear();
                    adapter.addAll(list);
                } else {
                    adapter.addAll(list);
                }
            }

            @Override
            public void onSearchStart() {

            }

            @Override
            public void onSearchFailed() {

            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView view, RecyclerView.ViewHolder holder, int position, long id) {
                PoiAddress poi = adapter.getItem(position);
                // A row tap only asks the map view to show the place; selectedAddress is not set
                // here.
                pinMapView.showAddress(poi);
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search fragment is made per tap. Its pick listener moves the map to the
                // chosen place and restarts the nearby list from page 0.
                AddressSearchFragment fragment = new AddressSearchFragment();
                fragment.setOnAddressPickListener(new AddressSearchFragment.OnAddressPickListener() {
                    @Override
                    public void onAddressPicked(PoiAddress poi) {
                        Logger.d("search onPick:" + poi.getLatitude() + "," + poi.getLongitude() + "->" + poi.getName());
                        pinMapView.showAddress(poi);
                        pinMapView.searchFirstPage();
                    }
                });
                startFragment(fragment, null, false);
            }
        });

        //直接显示当前的位置
        PoiAddress address = LocationHelper.getCachedAddress();
        // With a cached address, the map opens on it right away, before the fresh location
        // requested in onLazyInitView arrives.
        if (address != null) {
            pinMapView.moveTo(address.getLatitude(), address.getLongitude());
        }
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // Each location reply marks and moves to the position, then restarts the nearby list at
        // page 0; a null location is ignored.
        LocationHelper.requestLocation(getContext(), locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    updateLocation(bdLocation.getLatitude(), bdLocation.getLongitude());
                    pinMapView.searchFirstPage();
                }
            }
        });
    }

    private void updateLocation(double lat, double lng) {
        // Marks the user's position on the map, then moves the map to it.
        pinMapView.updateMyLocation(lat, lng);
        pinMapView.moveTo(lat, lng);
    }

    @Override
    public void onResume() {
        super.onResume();
        pinMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pinMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private PoiAddress selectedAddress;

    /**
     * Needs a selection made since the last map move. On success the receiver is called first,
     * then the fragment pops itself.
     */
    public void confirmSelection() {
        if (selectedAddress == null) {
            showToast("请选择地址");
        } else {
            if (listener != null) {
                listener.onReceive(selectedAddress);
            }
            popChild();
        }
    }

    private AddressReceiver listener;

    public void setListener(AddressReceiver listener) {
        this.listener = listener;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }
}
