/*
 * Lists the signed-in user's notifications under sticky headers. It supports pull-to-refresh and
 * shows a placeholder when a load is empty or fails. The fragment owns one list, which the adapter
 * reads directly. Each load path clears that list and calls getNotifications, whose callback
 * appends the reply and notifies the adapter. The user is read from CPCPreferences once the view
 * exists. The host activity must be a MainActivity, because every outcome calls its
 * resetNotifications with the bottom navigation view.
 */
package com.dranovio.cpc.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dranovio.cpc.android.CPCPreferences.CPCPreferences;
import com.dranovio.cpc.android.R;
import com.dranovio.cpc.android.activities.MainActivity;
import com.dranovio.cpc.android.adapters.NotificationsAdapter;
import com.dranovio.cpc.android.constants.CPCConstants;
import com.dranovio.cpc.android.interfaces.DoneCallback;
import com.dranovio.cpc.android.models.CPCObject;
import com.dranovio.cpc.android.networking.api.JsonApiClient;
import com.dranovio.cpc.android.utils.UiUtils;
import com.dranovio.cpc.android.widgets.stickyrecyclerheaders.rendering.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class NotificationsFragment extends Fragment{

    @BindView(R.id.notifications_recycler_view)
    RecyclerView notificationsRecycler;


    @BindView(R.id.notif_progress_bar)
    ProgressBar notif_progressbar;

    @BindView(R.id.swipe_refresh_notifications)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.no_notifications)
    View noNotification;

    private NotificationsAdapter notificationsAdapter;

    /**
     * Shared by reference with notificationsAdapter, so it is only changed in place. Assigning a
     * new list here would leave the adapter showing the old one.
     */
    private List<CPCObject> notifications = new ArrayList<>();

    private static final String TAG = NotificationsFragment.class.getSimpleName();

    /**
     * Passed to fetchNotifications as text, ahead of the user id.
     */
    private int count = 0;

    private JSONObject user, signedInUser;

    private boolean isLazyLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is built before any fetch, so the callback's notifyDataSetChanged and
        // onResume's null check both find it set.
        setupNotificationsAdapter();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before fetching so the reply replaces what is shown instead of adding to
                // it.
                notifications.clear();
                getNotifications();
            }
        });

        // Read once per view. getNotifications does nothing while this is null or has no data
        // object.
        signedInUser = CPCPreferences.getAuthenticatedUser();
        getNotifications();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is non-null once onViewCreated has run, so this branch also runs on the
        // first resume, right after onViewCreated's own fetch.
        if (notificationsAdapter != null) {
            // Cleared first, as onRefresh does, so read notifications drop out and nothing repeats.
            notifications.clear();
            getNotifications();
        }
    }

    private void setupNotificationsAdapter() {
        notificationsAdapter = new NotificationsAdapter(getContext(), notifications);
        // The decoration takes header ids and header views from the same adapter that draws the
        // rows.
        notificationsRecycler.addItemDecoration(new StickyRecyclerHeadersDecoration(notificationsAdapter));

        notificationsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        notificationsRecycler.setAdapter(notificationsAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Asynchronous: it returns at once, and the list, views and bottom navigation change only when
     * done runs.
     */
    private void getNotifications() {
        if(signedInUser != null) {
            // The stored user keeps its fields inside a data object, and its _id selects whose
            // notifications to fetch.
            this.user = signedInUser.optJSONObject("data");
            if(user != null) {
                String id = user.optString(CPCConstants.ID);
                // The reply reaches done as a result list when e is null, or as an exception
                // otherwise.
                JsonApiClient.fetchNotifications(String.valueOf(count), id, new DoneCallback<List<CPCObject>>() {
                    @Override
                    public void done(List<CPCObject> result, Exception e) {
                        // The screen was left before the reply: there is no activity to update.
                        if (getActivity() == null) {
                            return;
                        }
                        // Stops the swipe spinner only when a pull started this load. View.post
                        // runs the stop on the UI thread's queue.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }

                        if (e == null) {
                            notif_progressbar.setVisibility(View.GONE);
                            if(!result.isEmpty()) {
                                UiUtils.showView(notificationsRecycler, true);
                                UiUtils.showView(noNotification, false);
                                // Skips the append when every returned item is already in the
                                // list, which depends on CPCObject equality. For a reply of A, B,
                                // C on an empty list, the list becomes C, B, A.
                                if(!notifications.containsAll(result)) {
                                    // Only the result is reversed, so earlier items keep their
                                    // places.
                                    Collections.reverse(result);
                                    notifications.addAll(result);
                                    notificationsAdapter.notifyDataSetChanged();
                                    // After new items are shown, resetNotifications gets false.
                                    // The empty and error branches pass true.
                                    BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation_home);
                                    ((MainActivity) getActivity()).resetNotifications(bottomNavigationView, false);
                                }
                            } else {
                                // An empty reply hides the recycler and shows the placeholder,
                                // without removing any items already in the list.
                                UiUtils.showView(notificationsRecycler, false);
                                UiUtils.showView(noNotification, true);

                                BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation_home);
                                ((MainActivity) getActivity()).resetNotifications(bottomNavigationView, true);
                            }
                        }  else {
                            // A failed fetch is shown the same way as an empty reply. The
                            // exception itself is not reported.
                            notif_progressbar.setVisibility(View.GONE);
                            UiUtils.showView(notificationsRecycler, false);
                            UiUtils.showView(noNotification, true);

                            BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation_home);
                            ((MainActivity) getActivity()).resetNotifications(bottomNavigationView, true);

                        }
                    }
                });
            }
        }
    }

    private void startnewactivity(Context context, Class classfile){
        Intent intent=new Intent(context, classfile);
        startActivity(intent);
    }
}
