/*
 * Plain carrier of one batch of comments for one photo, filled by the sender and read by the
 * notification's listeners.
 */
package com.belvinix;

import com.belvinix.schema.Comment;

import java.util.ArrayList;

/**
 * Carried by NotificationCenter.commentsDidLoad: new comments on a photo; offset is the comment
 * they reply to (0: top-level), the thread PhotoActionsView adds them to.
 */
public class CommentsPage {
    public long photoId;
    public int offset;
    /**
     * Starts empty rather than null.
     */
    public ArrayList<Comment> comments = new ArrayList<>();
}
