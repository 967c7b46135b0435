/*
 * Response wrapper whose result field carries a single topic.
 */
package com.solrevo.mua.api.pojo;

public class TopicResult {

	public Topic result;

}
