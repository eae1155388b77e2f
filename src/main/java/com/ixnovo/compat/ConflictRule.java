package com.ixnovo.compat;

/**

 * One known mod conflict, with English and Arabic title and advice.

 */

public final class ConflictRule {

    public final String id;

    public final Severity severity;

    /** OR-groups: each inner array lists mod IDs that are equivalent; one ID per group must be present. */

    public final String[][] requiredGroups;

    /** The rule does not apply if any of these mod IDs is present (may be null). */

    public final String[] absentAnyOf;

    /** Optional version gate applied to {@link #versionModId}. Either may be null. */

    public final String versionModId;

    public final String[] versionPrefixes;

    public final String titleEn;

    public final String adviceEn;

    public final String titleAr;

    public final String adviceAr;

    /**

     * Comma-separated stable feature keys (see {@link CompatibilityManager} constants) that

     * IxnoVo should yield to the conflicting mod -- or {@code null} when

     * the rule is advisory only and no automatic tuning should happen.

     */

    public final String autoFix;

    /**
     * No argument is checked here. The scanner treats null or empty requiredGroups as a rule that
     * never matches.
     */
    public ConflictRule(String id, Severity severity, String[][] requiredGroups, String[] absentAnyOf,

                        String versionModId, String[] versionPrefixes,

                        String titleEn, String adviceEn, String titleAr, String adviceAr, String autoFix) {

        this.id = id;

        this.severity = severity;

        this.requiredGroups = requiredGroups;

        this.absentAnyOf = absentAnyOf;

        this.versionModId = versionModId;

        this.versionPrefixes = versionPrefixes;

        this.titleEn = titleEn;

        this.adviceEn = adviceEn;

        // A missing Arabic title or advice falls back to the English text, so title(true) and
        // advice(true) return null only when the English value is null too.
        this.titleAr = titleAr != null ? titleAr : titleEn;

        this.adviceAr = adviceAr != null ? adviceAr : adviceEn;

        // When the scanner applies this value, it splits on commas and trims each key. Empty keys
        // are dropped, so "fog, ,particles" yields fog and particles.
        this.autoFix = autoFix;

    }

    public String title(boolean arabic) { return arabic ? titleAr : titleEn; }

    public String advice(boolean arabic) { return arabic ? adviceAr : adviceEn; }

    /** Ordered from most to least severe; matches are listed in this order in the report. */

    public enum Severity { CRITICAL, HIGH, MEDIUM, INFO }

}
