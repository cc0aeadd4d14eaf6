/*
 * Strips characters rejected by isAllowed from strings; filterChars copies every allowed
 * character, in order, into a new string.
 */
package flashy;

public class CharFilter {

    public static final char[] alphabet = new char[]{'/','\n','\r','\t','\0','\f','`','?','*','\\','<','>','|','"',':'};

    // rejects the section sign, control characters below space and DEL
    public static boolean isAllowed(char c) {
        if(c=='\u00a7')return false;
        if(c<' ')return false;
        if(c==(char)127)return false;
        return true;
    }


    public static String filterChars(String s) {
        StringBuilder sb = new StringBuilder();
        for(char c : s.toCharArray()){
            // Rejected characters are removed, not replaced: a, tab, b yields "ab", and an empty
            // input yields an empty string.
            if(isAllowed(c))sb.append(c);
        }
        return sb.toString();
    }
}
