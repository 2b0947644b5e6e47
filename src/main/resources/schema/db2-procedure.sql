-- spr_getLocationsByIP for DB2, run after db2.sql with @ ending each statement
-- (db2 -td@ -vf db2-procedure.sql).
-- The place of the range of geolocations_ip4 that holds an address; the OUT parameters stay NULL
-- when none does.
CREATE OR REPLACE PROCEDURE spr_getLocationsByIP(IN in_ipint BIGINT, OUT out_country VARCHAR(100),
	OUT out_region VARCHAR(100), OUT out_city VARCHAR(100), OUT out_postalcode VARCHAR(20),
	OUT out_latitude DECIMAL(9,4), OUT out_longitude DECIMAL(9,4), OUT out_dmacode VARCHAR(20),
	OUT out_areacode VARCHAR(20))
LANGUAGE SQL
BEGIN
	DECLARE CONTINUE HANDLER FOR NOT FOUND BEGIN END;
	SELECT country, region, city, postalCode, latitude, longitude, dmaCode, areaCode
	INTO out_country, out_region, out_city, out_postalcode, out_latitude, out_longitude, out_dmacode, out_areacode
	FROM geolocations_ip4 WHERE in_ipint BETWEEN startIpInt AND endIpInt FETCH FIRST 1 ROW ONLY;
END@
