/*
 * Fetches complaint records from JsonApiClient.fetchComplains into one list and shows them in a
 * RecyclerView, with a count line, an empty-state view, a case-ID search box and a status spinner
 * that narrow the rows. onViewCreated builds the adapter first, then installs the pull-to-refresh
 * listener, starts the first fetch and wires the search and spinner. onResume starts another fetch
 * whenever the adapter exists. The fetch callback is the only place that replaces the list and
 * decides whether the search and spinner controls are usable. Search filters by case ID and the
 * spinner by status, and both filters always start from the full fetched list.
 */
package com.dranovio.cpc.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.adapters.ComplaintsAdapter;
import com.dranovio.cpc.android.adapters.CustomSpinnerAdapter;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.loggers.CpcLogger;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * fragment to track past complains
 */
public class TrackComplainsFragment extends Fragment {

    @BindView(R.id.complain_count_txt)
    TextView complainCountView;
    @BindView(R.id.complains_recycler_view)
    RecyclerView complainsRecyclerView;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.empty_complaints_view)
    TextView emptyComplaints;
    @BindView(R.id.search_view)
    SearchView complainsSearch;
    @BindView(R.id.swipe_refresh_cases)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.status_spinner)
    Spinner statusSpinner;


    /**
     * Built in setupComplainsAdapter over the complains list, which getComplaints edits in place
     * and follows with notifyDataSetChanged instead of swapping the list.
     */
    private ComplaintsAdapter complaintsAdapter;

    /**
     * Full fetched list; it is only cleared and refilled, never reassigned, so the instance handed
     * to each new adapter stays the one being updated.
     */
    private List<CPCObject> complains = new ArrayList<>();
    /**
     * Result of the status spinner; filterCheck fills and returns this same list, so the
     * assignments in the spinner listener leave the field pointing at the object it already held.
     */
    private List<CPCObject> complainsFilter = new ArrayList<>();

    /**
     * Spinner labels, index-matched to statusColor. The lowercased label is the text searched for
     * in each status, for example "Awaiting Closure" becomes "awaiting closure". Position 0,
     * "All", means no status filter.
     */
    private String[] statusNames = {"All", "Pending", "Opened", "Awaiting Closure", "Closed"};

    /**
     * Must keep the same length and order as statusNames, because CustomSpinnerAdapter receives
     * both arrays together.
     */
    private int[] statusColor = {R.color.black_, R.color.complain_pending, R.color.complain_opened,
    R.color.complain_awaiting_closure, R.color.complain_resolved};



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        // attachToRoot is false because the fragment's host adds the returned view itself.
        View fragmentView = inflater.inflate(R.layout.fragment_track_complains, container, false);
        // Fills every @BindView field, which onViewCreated and later callbacks read, so it must
        // run before the view is returned.
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        //  setup adapter
        setupComplainsAdapter();
        // Emptying the list first means any non-empty result fails the containsAll check in
        // getComplaints, so a pull always reloads the list. The adapter is told at once, so the
        // rows shown while the fetch runs match the emptied list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                complains.clear();
                complaintsAdapter.notifyDataSetChanged();
                getComplaints();
            }
        });


        // First load, started after setupComplainsAdapter so the callback has an adapter to
        // notify.
        getComplaints();

        // setup search
        setupSearchBarAndSpinner();


    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the fetch until onViewCreated has built the adapter.
        // notifyDataSetChanged runs right after the fetch is started, so it redraws the current
        // list, not the fetched one.
        if (complaintsAdapter != null){
            getComplaints();
            complaintsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Also called when "All" is chosen in the spinner, which installs a fresh adapter over the
     * full complains list and drops whatever filter the old adapter held.
     */
    private void setupComplainsAdapter() {
        complaintsAdapter = new ComplaintsAdapter(getActivity(), complains);
        complainsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        complainsRecyclerView.setAdapter(complaintsAdapter);
    }

    /**
     * Fetches complaints and updates the list, the count, the empty view and the search and
     * spinner controls. The progress bar is hidden on every outcome. An error or an empty result
     * clears the list and disables both controls.
     */
    private void getComplaints(){

        JsonApiClient.fetchComplains(new DoneCallback<List<CPCObject>>() {
            @Override
            public void done(List<CPCObject> result, Exception e) {
                // update the UI to remove the progress bar
                progressBar.setVisibility(View.GONE);
                // Turning the indicator off through post queues it on the layout's message queue
                // instead of changing it inside the callback.
                if (swipeRefreshLayout.isRefreshing()){
                    swipeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
                if (e == null){
                    if (!result.isEmpty()){
                        UiUtils.showView(emptyComplaints, false);
                        // The list is replaced only when the result has an item the current list
                        // lacks. If the list holds A, B, C and the result is A, B, nothing changes
                        // and the count still reads "3 complaints submitted". Only this branch
                        // re-enables search and the spinner, so otherwise they keep their earlier
                        // state.
                        if (!complains.containsAll(result)){
                            changeCheckEnabled(true);
                            // Old spinner results are dropped with the old data. The current
                            // spinner choice is not applied again to the new list.
                            complainsFilter.clear();
                            complains.clear();
                            complains.addAll(result);
                            complaintsAdapter.notifyDataSetChanged();

                        }


                        int count = complains.size();
                        // Count text, for example 1 gives "1 complaint submitted" and 0 gives "0
                        // complaints submitted".
                        complainCountView.setText(complains.size() + " " + (count == 1 ? "complaint" : "complaints") + " submitted");
                    } else {
                        complains.clear();
                        complaintsAdapter.notifyDataSetChanged();
                        int count = complains.size();
                        complainCountView.setText(complains.size() + " " + (count == 1 ? "complaint" : "complaints") + " submitted");
                        changeCheckEnabled(false);
                        UiUtils.showView(emptyComplaints, true);

                    }
                } else {
                    // The error branch does not read result, so a null result here is harmless.
                    // The screen ends in the same empty state as an empty fetch.
                    complains.clear();
                    complaintsAdapter.notifyDataSetChanged();
                    int count = complains.size();
                    complainCountView.setText(complains.size() + " " + (count == 1 ? "complaint" : "complaints") + " submitted");
                    changeCheckEnabled(false);
                    UiUtils.showView(emptyComplaints, true);
                }
            }
        });


    }

    private void setupSearchBarAndSpinner(){
        complainsSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing while the list is empty is ignored, so the adapter keeps its current
                // rows.
                if (!complains.isEmpty()){
                    final List<CPCObject> filteredComplainList = filter(complains, newText);
                    // The search always starts from the full list, not from the spinner's result,
                    // so typing discards any status filter.
                    complaintsAdapter.setFilter(filteredComplainList);

                }
                return false;
            }
        });

        CustomSpinnerAdapter customAdapter = new CustomSpinnerAdapter(getContext(), statusColor, statusNames);

        statusSpinner.setAdapter(customAdapter);

        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels are lowercased before matching, so the status stored on each complaint
                // must contain the lowercase form to match.
                String selection = statusNames[position].toLowerCase();


                if (selection.equalsIgnoreCase("all")){
                    complainsFilter.clear();
                    setupComplainsAdapter();
                } else if (selection.equalsIgnoreCase("opened")){
                    // "Opened" is searched as "open". Because filterCheck uses contains, any
                    // status with "open" in it matches.
                    selection = "open";
                    complainsFilter.clear();
                    complainsFilter = filterCheck(complains, selection);
                    complaintsAdapter.setFilter(complainsFilter);
                } else {
                    complainsFilter.clear();
                    complainsFilter = filterCheck(complains, selection);
                    complaintsAdapter.setFilter(complainsFilter);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The query is uppercased and matched as a substring of caseID. For example "ab1" becomes
     * "AB1", which matches "CAB12", and a caseID with lowercase letters cannot match a query that
     * contains letters. An empty query matches every complaint, and a missing caseID reads as ""
     * and matches only the empty query.
     */
    private List<CPCObject> filter(List<CPCObject> complainList, String query){
        query = query.toUpperCase();

        final List<CPCObject> filteredComplainsList = new ArrayList<>();
        for (CPCObject complain : complainList){
            JSONObject complainProps = complain.getObjectProperties();
            CpcLogger.d("this is the object properties", complain.getObjectProperties().toString());
            String id = complainProps.optString("caseID");
            if (id.contains(query)){
                filteredComplainsList.add(complain);
            }
        }
        return filteredComplainsList;
    }

    /**
     * Clears and refills the complainsFilter field and returns that same object. The match is a
     * case-sensitive substring test on status, so a missing status reads as "" and never matches
     * the non-empty labels passed in.
     */
    private List<CPCObject> filterCheck(List<CPCObject> complainList, String query){
        complainsFilter.clear();
        for (CPCObject complain : complainList){
            JSONObject complainProps = complain.getObjectProperties();
            CpcLogger.d("this is the object properties", complain.getObjectProperties().toString());
            String status = complainProps.optString("status");
            if (status.contains(query)){
                complainsFilter.add(complain);
            }
        }
        return complainsFilter;
    }

    /**
     * INVISIBLE keeps the search box's layout space, while the spinner stays visible and is only
     * disabled. Callers pass literals only, so the Boolean is never null when it is unboxed.
     */
    private void changeCheckEnabled(Boolean state){
        if (state){
            complainsSearch.setVisibility(View.VISIBLE);

        } else {
            complainsSearch.setVisibility(View.INVISIBLE);
        }
        statusSpinner.setEnabled(state);
    }
}
