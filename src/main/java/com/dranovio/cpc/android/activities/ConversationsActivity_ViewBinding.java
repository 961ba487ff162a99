/*
 * Finds each view that ConversationsActivity needs inside a root view and stores it in one of the
 * activity's fields, then sets those fields back to null on unbind. The one-argument constructor
 * passes the window's decor view as that root, and the two-argument constructor does the lookups.
 * Each lookup goes through ButterKnife's Utils, whose required-view calls fail when the id is
 * absent and name the field in the message. The activity's layout must already be set when a
 * binding is built, and a binding can be unbound only once.
 */
package com.dranovio.cpc.android.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dranovio.cpc.android.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class ConversationsActivity_ViewBinding implements Unbinder {
  /**
   * The field is null once unbind has run, and unbind checks it to tell whether it has already
   * run.
   */
  private ConversationsActivity target;

  @UiThread
  public ConversationsActivity_ViewBinding(ConversationsActivity target) {
    // Searching from the decor view covers the whole window, so setContentView must have run
    // before this.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConversationsActivity_ViewBinding(ConversationsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.sendReply = Utils.findRequiredViewAsType(source, R.id.send_reply, "field 'sendReply'", TextView.class);
    target.replyEntryBox = Utils.findRequiredViewAsType(source, R.id.reply_entry_box, "field 'replyEntryBox'", TextView.class);
    target.replyProgressBar = Utils.findRequiredViewAsType(source, R.id.reply_progress, "field 'replyProgressBar'", SmoothProgressBar.class);
    target.caseRepliesRecyclerView = Utils.findRequiredViewAsType(source, R.id.case_replies_recycler_view, "field 'caseRepliesRecyclerView'", RecyclerView.class);
    target.addFileButton = Utils.findRequiredViewAsType(source, R.id.attach_file, "field 'addFileButton'", AppCompatImageView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_conversations, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // These three fields are plain View, so these lookups make no type check.
    target.attachedFileHolder = Utils.findRequiredView(source, R.id.attached_file_holder, "field 'attachedFileHolder'");
    target.attachmentLine = Utils.findRequiredView(source, R.id.attachment_viewline, "field 'attachmentLine'");
    target.theFullChatBox = Utils.findRequiredView(source, R.id.chat_conversation, "field 'theFullChatBox'");
    target.cancelAttach = Utils.findRequiredViewAsType(source, R.id.attach_file_cancel, "field 'cancelAttach'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConversationsActivity target = this.target;
    // A second unbind finds target null and throws, so each binding is cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity holds no reference to the bound views, even if the activity object
    // itself lives on.
    target.toolbar = null;
    target.sendReply = null;
    target.replyEntryBox = null;
    target.replyProgressBar = null;
    target.caseRepliesRecyclerView = null;
    target.addFileButton = null;
    target.swipeRefreshLayout = null;
    target.attachedFileHolder = null;
    target.attachmentLine = null;
    target.theFullChatBox = null;
    target.cancelAttach = null;
  }
}
