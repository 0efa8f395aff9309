/*
 * Lets directories through only when includeDirectory is set. Files pass when their name matches
 * the wildcard through WildcardFilter.match, which ignores case.
 */
package com.bralevex.calendardc.util;

import java.io.File;
import java.io.FileFilter;

public class WildcardFileFilter implements FileFilter {
    private String  wildcard;
    private boolean includeDirectory;

    public WildcardFileFilter(String wildcard,boolean includeDirectory) {
        this.wildcard=wildcard;
        this.includeDirectory=includeDirectory;
    }
    //Test if the pathname should be included in a pathname list
    @Override
    public boolean accept(File pathname) {
        if(pathname.isDirectory()) {
            if(includeDirectory)
                return (true);
            else
                return (false);
        }
        // Example: *.ICS accepts notes.ics, because both are uppercased and * skips to the dot.
        return (WildcardFilter.match(wildcard,pathname.getName()));
    }
}
