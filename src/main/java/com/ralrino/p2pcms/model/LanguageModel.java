package com.ralrino.p2pcms.model;

/**
 * One row of the language list: the language's name and whether it is the current choice.
 */
public class LanguageModel {

    private String languageStr;
    private boolean isCheck;

    public LanguageModel(String languageStr, boolean isCheck) {
        this.languageStr = languageStr;
        this.isCheck = isCheck;
    }

    public String getLanguageStr() {
        return languageStr;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
