package com.branoro.ai.b2b.fragment;

/**
 * The same base under the package name the video screens use.
 */
public class FragmentBase extends com.branoro.ai.b2b.fragments.base.FragmentBase {
}
