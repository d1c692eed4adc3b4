/*
 * Model class in the news response package; it declares no fields.
 */
package com.zenrera.evropa.network.response.news;

public class Gallerie {
}
