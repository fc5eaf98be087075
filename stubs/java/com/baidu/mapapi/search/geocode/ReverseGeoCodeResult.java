// Stand-in for the Baidu map SDK, written for this project: the address GeoCoder found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	private final String address;
	private final AddressComponent addressDetail = new AddressComponent();

	ReverseGeoCodeResult(String address, String city) {
		this.address = address;
		addressDetail.city = city;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
