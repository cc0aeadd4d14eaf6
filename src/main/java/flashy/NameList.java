/*
 * Holds one static, shared list of names and checks membership using equals.
 */
package flashy;

import java.util.ArrayList;

public class NameList {
    public static ArrayList names = new ArrayList();

    public static boolean contains(String el) {
        return NameList.names.contains(el);
    }
}
