// Stand-in for AIHelp's constants.
package net.aihelp.common;

public class Const {
    public static final String CORRECT_LANGUAGE = "en";
}
