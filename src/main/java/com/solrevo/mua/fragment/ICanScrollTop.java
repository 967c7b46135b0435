/*
 * Lets a parent ask a page to scroll its content back to the top.
 */
package com.solrevo.mua.fragment;

/**
 * 可以scrolltop对象
 */
public interface ICanScrollTop {
    void scrollTop();
}
