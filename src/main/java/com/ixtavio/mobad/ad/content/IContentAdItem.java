package com.ixtavio.mobad.ad.content;

/**
 * One item of a loaded page.
 */
public interface IContentAdItem {
}
