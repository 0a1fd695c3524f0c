/*
 * Immutable bundle of app-wide settings: five boolean switches, a domain string, invite text and
 * URL, a room member limit and an integer mask for anonymous ban rights. Only domain is checked
 * for null at construction, so the two invite strings may be null, and equals and hashCode handle
 * that with null-safe comparisons and a 0 hash. Hashing folds all ten fields in declaration order
 * with the usual multiply-by-31 step.
 */
package com.belvinix.model;

import kotlin.jvm.internal.Intrinsics;

public final class AppConfig {
    private final boolean testMode;
    private final boolean needUpdateApp;
    private final boolean reportSpam;
    private final boolean mobileAttribution;
    private final boolean smartNotifications;
    private final String domain;
    private final String inviteText;
    private final String inviteUrl;
    private final int roomMembersMax;
    private final int anonymousBanRightsMask;

    public AppConfig(
            boolean testMode, boolean needUpdateApp, boolean reportSpam,
            boolean mobileAttribution, boolean smartNotifications,
            String domain, String inviteText, String inviteUrl,
            int roomMembersMax, int anonymousBanRightsMask
    ) {
        super();
        // Throws for a null domain before any field is assigned, so no partly built instance
        // exists; inviteText and inviteUrl get no such check.
        Intrinsics.checkNotNullParameter(domain, "domain");
        this.testMode = testMode;
        this.needUpdateApp = needUpdateApp;
        this.reportSpam = reportSpam;
        this.mobileAttribution = mobileAttribution;
        this.smartNotifications = smartNotifications;
        this.domain = domain;
        this.inviteText = inviteText;
        this.inviteUrl = inviteUrl;
        this.roomMembersMax = roomMembersMax;
        this.anonymousBanRightsMask = anonymousBanRightsMask;
    }

    public final int getAnonymousBanRightsMask() {
        return this.anonymousBanRightsMask;
    }

    public final String getDomain() {
        return this.domain;
    }

    public final String getInviteText() {
        return this.inviteText;
    }

    public final String getInviteUrl() {
        return this.inviteUrl;
    }

    public final boolean getMobileAttribution() {
        return this.mobileAttribution;
    }

    public final boolean getNeedUpdateApp() {
        return this.needUpdateApp;
    }

    public final boolean getReportSpam() {
        return this.reportSpam;
    }

    public final int getRoomMembersMax() {
        return this.roomMembersMax;
    }

    public final boolean getSmartNotifications() {
        return this.smartNotifications;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof AppConfig) {
                AppConfig that = (AppConfig) o;
                // Equality needs all ten fields to match, testMode included. The strings are
                // compared null-safely, so two null invite texts count as equal.
                if (this.testMode == that.testMode && this.needUpdateApp == that.needUpdateApp && this.reportSpam == that.reportSpam && this.mobileAttribution == that.mobileAttribution && this.smartNotifications == that.smartNotifications && Intrinsics.areEqual(this.domain, that.domain) && Intrinsics.areEqual(this.inviteText, that.inviteText) && Intrinsics.areEqual(this.inviteUrl, that.inviteUrl) && this.roomMembersMax == that.roomMembersMax && this.anonymousBanRightsMask == that.anonymousBanRightsMask) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Each boolean adds 1 or 0 before the next multiply by 31, the same scheme as the other
        // model classes. Int overflow wraps silently as Java defines it, and equal configs still
        // produce equal hashes.
        boolean value = this.testMode;
        int hash = value ? 1 : 0;
        if (value) {
            hash = 1;
        }

        int result = hash;
        result *= 31;
        value = this.needUpdateApp;
        hash = value ? 1 : 0;
        if (value) {
            hash = 1;
        }

        result += hash;
        result *= 31;
        value = this.reportSpam;
        hash = value ? 1 : 0;
        if (value) {
            hash = 1;
        }

        result += hash;
        result *= 31;
        value = this.mobileAttribution;
        hash = value ? 1 : 0;
        if (value) {
            hash = 1;
        }

        result += hash;
        result *= 31;
        int flag;
        if (this.smartNotifications) {
            flag = 1;
        } else {
            flag = 0;
        }

        result += flag;
        result *= 31;
        String text = this.domain;
        if (text != null) {
            hash = text.hashCode();
        } else {
            hash = 0;
        }

        // The multiply by 31 is folded into the same statement as the add; the result is the same
        // as the separate add and multiply steps above.
        result = (result + hash) * 31;
        text = this.inviteText;
        if (text != null) {
            hash = text.hashCode();
        } else {
            hash = 0;
        }

        result = (result + hash) * 31;
        text = this.inviteUrl;
        if (text != null) {
            hash = text.hashCode();
        } else {
            hash = 0;
        }

        // The two int fields come last: they add roomMembersMax*31 + anonymousBanRightsMask to
        // 31^2 times everything before. For example, values 50 and 3 add 1553.
        result = result + hash;
        result *= 31;
        result += this.roomMembersMax;
        result *= 31;
        return result + this.anonymousBanRightsMask;
    }

    @Override
    public String toString() {
        return "AppConfig(testMode=" + this.testMode + ", needUpdateApp=" + this.needUpdateApp + ", reportSpam=" + this.reportSpam + ", mobileAttribution=" + this.mobileAttribution + ", smartNotifications=" + this.smartNotifications + ", domain=" + this.domain + ", inviteText=" + this.inviteText + ", inviteUrl=" + this.inviteUrl + ", roomMembersMax=" + this.roomMembersMax + ", anonymousBanRightsMask=" + this.anonymousBanRightsMask + ")";
    }
}
