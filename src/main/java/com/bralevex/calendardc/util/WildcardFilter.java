package com.bralevex.calendardc.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter that matches names against a wildcard, ignoring case.
 */
public class WildcardFilter implements FilenameFilter {
    private String wildcard;

    public WildcardFilter(String wildcard) {
        this.wildcard=wildcard;
    }

    public static boolean match(String pattern, String string) {
        return match(pattern,string,true);
    }

    //* matches any run of characters
    //? matches exactly 1 character
    public static boolean match(String pattern, String string, boolean ignoreCase) {
        int     p = 0;
        int     s = 0;

        if(ignoreCase) {
            // Lengths are read after uppercasing because uppercasing can change a string's length.
            pattern = pattern.toUpperCase();
            string = string.toUpperCase();
        }

        int     patternLength = pattern.length();
        int     stringLength = string.length();

        // Walk pattern and string in parallel. At a wildcard (*), try every position
        // in the string where the next pattern character occurs and match the rest recursively.
        while ((s<stringLength) && (p<patternLength)) {
            if((pattern.charAt(p)==string.charAt(s)) || (pattern.charAt(p)=='?')) {
                p++;
                s++;
            }
            else if (pattern.charAt(p) == '*') {
                // With "*.TXT" and "A.TXT", the scan stops at the first '.' and then ".TXT" is
                // matched recursively against ".TXT".
                int backtrackP = ++p;
                if(backtrackP>=patternLength) {
                    // A trailing * matches whatever remains of the string.
                    return(true);
                }
                while (true) {
                    // Look for the next occurrence of the character following the wildcard
                    while ((s<stringLength) && (pattern.charAt(backtrackP) != '?') && (pattern.charAt(backtrackP) != '*')
                            && (pattern.charAt(backtrackP) != string.charAt(s))) {
                        s++;
                    }

                    // If the character after * no longer occurs in the rest of the string, no
                    // alignment can succeed.
                    if(s>=stringLength)
                        return (false);
                    else if(match(pattern.substring(backtrackP,patternLength),string.substring(s,stringLength),ignoreCase))
                        return(true);
                    // Skip this occurrence and try the next one. With "*B" and "ABAB", the first B
                    // fails and the second B succeeds.
                    s++;
                }
            }
            else
                return (false);
        }

        // String is consumed; the rest of the pattern may only be wildcards
        if((s>=stringLength) && (p>=patternLength || isOptional(pattern.substring(p,pattern.length())))) {
            return(true);
        }
        else {
            return (false);
        }
    }

    /**
     * True for an empty string or one made only of '*', meaning a pattern tail that can match
     * nothing.
     */
    public static boolean isOptional(String pattern) {
        int     patternLength;

        patternLength = pattern.length();

        for(int i=0; i<patternLength; i++)
            if(pattern.charAt(i) != '*')
                return (false);

        return (true);
    }

    @Override
    public boolean accept(File dir, String name) {
        // dir is ignored; only the name is tested.
        return(match(wildcard,name));
    }
}
