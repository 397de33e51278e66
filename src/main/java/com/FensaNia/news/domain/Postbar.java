package com.FensaNia.news.domain;

/**
 * One postbar of a PostbarCollection.
 */
public class Postbar {
}
