/*
 * Covers the reviews screen reached from the profile's review prompt: listing the user's
 * testimonials under day headers, opening one read-only in FeedBackActivity, keeping the list
 * whole while scrolling during an unanswered pull, and writing a new review. openReviews seeds the
 * test server with the user and the given testimonials, signs in, and follows the prompt's intent.
 * It returns the controller, so tests can pause and restart the list around FeedBackActivity. Row
 * checks go through ConversationsTest.screen and day, whose result includes the header rows.
 */
package com.dranovio.cpc.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;

import com.dranovio.cpc.android.activities.FeedBackActivity;
import com.dranovio.cpc.android.activities.ReviewActivity;
import com.dranovio.cpc.android.fragments.UserProfileActivity;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My reviews and writing a review, from the profile's review prompt. */
@Config(qualifiers = "h1600dp")
public class ReviewsTest extends AppTestSupport {

    /**
     * The id comes from the title's hashCode, so titles must be distinct to keep ids unique;
     * createdAt takes a date without a time, and noon UTC is appended.
     */
    static String review(String title, String createdAt) {
        return "{\"_id\":\"" + title.hashCode() + "\",\"userID\":\"user-1\",\"title\":\"" + title + "\",\"message\":\"About " + title
                + "\",\"publish\":true,\"createdAt\":\"" + createdAt + "T12:00:00.000Z\"}";
    }

    ActivityController<ReviewActivity> openReviews(String reviews) throws Exception {
        startServer("{\"users\":[" + USER + "],\"testimonials\":[" + reviews + "]}");
        signIn("ada@example.com");
        // The profile is only a way in: its review prompt's started intent is what builds
        // ReviewActivity.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.review_prompt).performClick();
        return Robolectric.buildActivity(ReviewActivity.class, shadowOf(profile).getNextStartedActivity()).setup();
    }

    @Test
    public void myReviewsListUnderDayHeadersAndOpenReadOnly() throws Exception {
        ReviewActivity reviews = openReviews(review("Quick help", "2025-06-02") + "," + review("Refund came", "2025-06-02")
                + "," + review("Follow up", "2025-06-03")).get();
        RecyclerView list = reviews.findViewById(R.id.testimonials_recycler);
        // The child count covers rows only: the two day headers in the expected list below are not
        // children of the RecyclerView.
        waitUntil("the reviews", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList(ConversationsTest.day("2025-06-02"), "Quick help", "Refund came", ConversationsTest.day("2025-06-03"), "Follow up"),
                ConversationsTest.screen(list, R.id.testimonial_title));

        // Child 1 is "Refund came"; opened from the list it has no key listener, and its save and
        // publish controls are hidden.
        list.getChildAt(1).performClick();
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(reviews).getNextStartedActivity()).setup().get();
        EditText title = feedBack.findViewById(R.id.review_title_box);
        assertEquals("Refund came", title.getText().toString());
        assertNull(title.getKeyListener());
        assertTrue(feedBack.findViewById(R.id.save_changes).getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, feedBack.findViewById(R.id.publish_holder).getVisibility());
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void scrollingWhileAPullIsUnansweredKeepsTheListWhole() throws Exception {
        StringBuilder reviews = new StringBuilder();
        for (int day = 1; day <= 9; day++) {
            // Days 1–9 fit the single-digit day pattern, and only the first entry goes without a
            // leading comma.
            reviews.append(day > 1 ? "," : "").append(review("Review " + day, "2025-06-0" + day));
        }
        ReviewActivity activity = openReviews(reviews.toString()).get();
        scrollWhilePulling(activity.findViewById(R.id.swipe_refresh_testimonials), activity.findViewById(R.id.testimonials_recycler));
    }

    @Test
    public void writtenReviewIsSentAndListsOnReturn() throws Exception {
        // An empty testimonials array makes the empty view show first.
        ActivityController<ReviewActivity> reviews = openReviews("");
        waitUntil("no testimonials", () -> reviews.get().findViewById(R.id.no_testimonials).getVisibility() == View.VISIBLE);
        reviews.get().findViewById(R.id.fab).performClick();
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(reviews.get()).getNextStartedActivity()).setup().get();
        // The list is stopped while FeedBackActivity is in front, and its restart later triggers
        // the refetch.
        reviews.pause().stop();

        EditText title = feedBack.findViewById(R.id.review_title_box);
        ((EditText) feedBack.findViewById(R.id.review_body_box)).setText("Solved within a week");
        // The first save has a body but no title, so it must fail on the title and send nothing;
        // only the second save posts.
        feedBack.findViewById(R.id.save_changes).performClick();
        assertEquals("Please, provide a Title", String.valueOf(title.getError()));
        title.setText("Great service");
        ((SwitchCompat) feedBack.findViewById(R.id.switch_publish)).setChecked(true);
        feedBack.findViewById(R.id.save_changes).performClick();
        // Finishing marks the send as done; the server then holds exactly one testimonial with the
        // title, body and publish flag given here.
        waitUntil("the review sent", feedBack::isFinishing);
        assertEquals("Thanks for the feedback.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("POST /v1/testimonials"), ConversationsTest.posts(this));
        JsonObject sent = server.state().getAsJsonArray("testimonials").get(0).getAsJsonObject();
        assertEquals("Great service", sent.get("title").getAsString());
        assertEquals("Solved within a week", sent.get("message").getAsString());
        assertTrue(sent.get("publish").getAsBoolean());

        // Restarting the stopped list refetches and now finds the one review.
        reviews.restart().resume();
        RecyclerView list = reviews.get().findViewById(R.id.testimonials_recycler);
        waitUntil("the review listed", () -> list.isShown() && list.getChildCount() == 1);
        // Index 1 is used because entry 0 of screen's result is the day header.
        assertEquals("Great service", ConversationsTest.screen(list, R.id.testimonial_title).get(1));
        assertEquals(View.GONE, reviews.get().findViewById(R.id.no_testimonials).getVisibility());
    }
}
