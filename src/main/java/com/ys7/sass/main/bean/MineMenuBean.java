/*
 * Serializable menu entry whose constructor fills icon, text and uri, and whose toString prints
 * only those three fields.
 */
package com.ys7.sass.main.bean;

import java.io.Serializable;

public class MineMenuBean implements Serializable {
    public String icon;
    public String text;
    public String uri;

    public MineMenuBean(String icon, String text, String uri) {
        this.icon = icon;
        this.text = text;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "MineMenuBean{" +
            "icon='" + icon + '\'' +
            ", text='" + text + '\'' +
            ", uri='" + uri + '\'' +
            '}';
    }

    /**
     * The constructor never sets selcetIcon or selcetText, and toString leaves them out.
     */
    public String selcetIcon;
    public String selcetText;
}
