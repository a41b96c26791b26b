package com.pribelor.magics.entity;

/**
 * An image of a chat, one page of the chat image pager.
 */
public class ImageIMBean {
}
