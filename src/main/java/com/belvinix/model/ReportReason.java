/*
 * Three fixed reasons a report can give: spam, abuse or obscene content.
 */
package com.belvinix.model;

public enum ReportReason
{
    SPAM,
    ABUSE,
    OBSCENE
}
