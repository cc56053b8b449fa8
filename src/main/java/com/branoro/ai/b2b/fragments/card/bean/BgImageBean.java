/*
 * Pairs an image name with its path; the constructor takes the name first, then the path.
 */
package com.branoro.ai.b2b.fragments.card.bean;

import java.io.Serializable;

public class BgImageBean implements Serializable {
    public String path;
    public String name;

    public BgImageBean(String n, String p) {
        name = n;
        path = p;
    }
}
