package com.belvinix;

import com.belvinix.schema.Comment;

import java.util.ArrayList;

/**
 * Carried by NotificationCenter.commentsDidLoad: a page of a photo's comments and the offset it
 * starts at.
 */
public class CommentsPage {
    public long photoId;
    public int offset;
    public ArrayList<Comment> comments = new ArrayList<>();
}
