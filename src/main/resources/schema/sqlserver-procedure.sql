-- spr_getLocationsByIP for SQL Server, run after sqlserver.sql (sqlcmd -i sqlserver-procedure.sql);
-- Azure Synapse reads geolocations_ip4 with a direct query instead.
-- The place of the range of geolocations_ip4 that holds an address; the OUTPUT parameters stay NULL
-- when none does.
CREATE PROCEDURE spr_getLocationsByIP @in_ipint BIGINT, @out_country NVARCHAR(100) OUTPUT,
	@out_region NVARCHAR(100) OUTPUT, @out_city NVARCHAR(100) OUTPUT, @out_postalcode NVARCHAR(20) OUTPUT,
	@out_latitude DECIMAL(9,4) OUTPUT, @out_longitude DECIMAL(9,4) OUTPUT, @out_dmacode NVARCHAR(20) OUTPUT,
	@out_areacode NVARCHAR(20) OUTPUT
AS
BEGIN
	SET NOCOUNT ON;
	SELECT @out_country = NULL, @out_region = NULL, @out_city = NULL, @out_postalcode = NULL,
		@out_latitude = NULL, @out_longitude = NULL, @out_dmacode = NULL, @out_areacode = NULL;
	SELECT TOP 1 @out_country = country, @out_region = region, @out_city = city, @out_postalcode = postalCode,
		@out_latitude = latitude, @out_longitude = longitude, @out_dmacode = dmaCode, @out_areacode = areaCode
	FROM geolocations_ip4 WHERE @in_ipint BETWEEN startIpInt AND endIpInt;
END;
GO
