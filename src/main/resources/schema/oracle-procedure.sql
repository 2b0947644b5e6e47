-- spr_getLocationsByIP for Oracle, run after oracle.sql (in SQL*Plus: @oracle-procedure.sql).
-- The place of the range of geolocations_ip4 that holds an address; the OUT parameters stay NULL
-- when none does.
CREATE OR REPLACE PROCEDURE spr_getLocationsByIP(in_ipint IN NUMBER, out_country OUT VARCHAR2, out_region OUT VARCHAR2,
	out_city OUT VARCHAR2, out_postalcode OUT VARCHAR2, out_latitude OUT NUMBER, out_longitude OUT NUMBER,
	out_dmacode OUT VARCHAR2, out_areacode OUT VARCHAR2)
AS
BEGIN
	SELECT country, region, city, postalCode, latitude, longitude, dmaCode, areaCode
	INTO out_country, out_region, out_city, out_postalcode, out_latitude, out_longitude, out_dmacode, out_areacode
	FROM geolocations_ip4 WHERE in_ipint BETWEEN startIpInt AND endIpInt AND ROWNUM = 1;
EXCEPTION
	WHEN NO_DATA_FOUND THEN
		NULL;
END;
/
