/*
 * Turns the named out-values of a geolocation call into a GeolocationsIP4, passing each of eight
 * out_ keys through GeneralUtils.getString before setting its field.
 */
package com.wellato.metrics.schema;

import com.wellato.metrics.framework.db.schema.SqlOutParamMapper;
import com.wellato.metrics.utils.GeneralUtils;

import java.util.Map;

public class GeolocationsIP4Mapper implements SqlOutParamMapper<GeolocationsIP4> {

	@Override
	public GeolocationsIP4 mapParameters(Map<String, Object> resultData) {
		GeolocationsIP4 geoIp = new GeolocationsIP4();
		// Keys must match the names under which the out values were stored; latitude and longitude
		// stay strings.
		geoIp.setCountry(GeneralUtils.getString(resultData.get("out_country")));
		geoIp.setRegion(GeneralUtils.getString(resultData.get("out_region")));
		geoIp.setCity(GeneralUtils.getString(resultData.get("out_city")));
		geoIp.setPostalCode(GeneralUtils.getString(resultData.get("out_postalcode")));
		geoIp.setLatitude(GeneralUtils.getString(resultData.get("out_latitude")));
		geoIp.setLongitude(GeneralUtils.getString(resultData.get("out_longitude")));
		geoIp.setAreaCode(GeneralUtils.getString(resultData.get("out_areacode")));
		geoIp.setDmaCode(GeneralUtils.getString(resultData.get("out_dmacode")));
		return geoIp;
	}

}
