/*
 * Assembles KML markup as plain strings. openKml starts a document and Folder, pointPlacemark and
 * circlePlacemark produce Placemark elements to place after it, and closeKml ends it.
 * pointPlacemark takes its ExtendedData values from the String fields, which the caller fills
 * before each call, and passes them through extendedData. extendedData also reads labels from info
 * and from MainActivity statics. The color helpers return eight-digit KML colors in alpha, blue,
 * green, red order, destinationPoint supplies the ring points of circlePlacemark, and most methods
 * catch exceptions and fall back to an empty string or a default.
 */
package com.minevan.gnettracklite;

public class KmlBuilder {



	// KML file settings
	String cellIdText = "";
	/**
	 * Fields start as empty strings, so concatenating an unset value writes nothing rather than
	 * null. cellId also feeds the CELL entry of circlePlacemark.
	 */
	String cellId = "";
	String cellCode = "";
	String lacText = "";
	String placemarkTitle = "";
	String carrierId = "";
	String levelText = "";
	String areaCode = "";
	String signalText = "";
	String timeStamp = "";
	String dateText = "";
	String latitudeText = "";
	String longitudeText = "";
	String accuracyText = "";
	String speedText = "";
	String bearingText = "";
	String avgSpeedText = "";
	String providerText = "";
	String deviceModel = "";
	String relativeAltitudeText = "";
	String satelliteCount = "";
	String pciText = "";
	String rssiText = "";
	String rsrpText = "";
	String rsrqText = "";
	String snrText = "";
	String bandText = "";
	String channelText = "";
	String ttlText = "";
	String bsicText = "";
	String uarfcnText = "";
	String earfcnText = "";
	String ecioText = "";
	String pingText = "";
	String jitterText = "";
	String lossText = "";
	String throughputText = "";
	String technology = "", carrierName = "", description = "", speedStyle = "", mcc = "", mnc = "", state = "", extraInfo = "", subId = "", signalQuality = "", secondaryLevel = "", networkType = "", simAreaCode = "", rxqual = "";
	
	// KML constructor
	public KmlBuilder (CellInfo2 cellInfo) {

		// extendedData reads info.signalLabel, so with a null cellInfo it throws internally and
		// adds an empty string to each point placemark.
		info = cellInfo;
	}
	
	CellInfo2 info;

	/**
	 * KML file circle placemark graph
	 */
	public String circlePlacemark(String PlacemarkDescription, String PlacemarkColor, double LonCenter, double LatCenter, double Km) {

		String returnValue;
		returnValue = "";
		String placemarkCoordinates = "";

		try {
			// Bearings 0, 10, ..., 360 give 37 ring points, and 360 repeats the 0 point. The extra
			// point after the loop closes the ring once more, for 38 coordinates.
			for (int bearing = 0; bearing <= 360; bearing = bearing + 10) {

				// destinationPoint is called twice with the same arguments, once per index: index
				// 2 holds latitude and index 1 holds longitude.
				double Lat = destinationPoint(LonCenter, LatCenter, bearing, Km)[2];
				double Lon = destinationPoint(LonCenter, LatCenter, bearing, Km)[1];

				// KML coordinates go longitude first, then latitude, then a fixed altitude of 10,
				// which relativeToGround measures from the ground.
				placemarkCoordinates = placemarkCoordinates + String.valueOf(Lon) + "," + String.valueOf(Lat) + ",10" + "\n";
			}
			double Lat = destinationPoint(LonCenter, LatCenter, 0, Km)[2];
			double Lon = destinationPoint(LonCenter, LatCenter, 0, Km)[1];

			placemarkCoordinates = placemarkCoordinates + String.valueOf(Lon) + "," + String.valueOf(Lat) + ",10" + "\n";

			// ACCURACY is the radius in whole meters, truncated by the int cast: Km 0.2507 gives
			// 250.7, written as 250m. PlacemarkColor serves both the line and the polygon style.
			returnValue = "<Placemark>" + "<name>" + PlacemarkDescription + "</name>" + "<ExtendedData>" + "<Data name=\"CELL\"><value>" + cellId
					+ "</value></Data>" + "<Data name=\"ACCURACY\"><value>" + String.valueOf((int) (1000.0 * Km)) + "m" + "</value></Data>"
					+ "</ExtendedData>" + "<visibility>1</visibility>" + "<open>0</open>" + "<Style>" + "<LineStyle>" + "<color>" + PlacemarkColor
					+ "</color>" + "<width>4</width>" + "</LineStyle>" + "<PolyStyle>" + "<color>" + PlacemarkColor + "</color>" + "</PolyStyle>" + "</Style>"
					+ "<LineString>" + "<extrude>1</extrude>" + "<altitudeMode>relativeToGround</altitudeMode>" + "<tessellate>0</tessellate>"
					+ "<coordinates>" + placemarkCoordinates + "</coordinates>" + "</LineString>" + "</Placemark>";

		} catch (Exception e) {
		}

		return returnValue;

	}

	/**
	 * KML extended data block of a placemark
	 */
	public String extendedData(String PlacemarkTitle, String CarrierId, String CellId, String CellIdText, String CellCode, String LacText,
			String LevelText, String AreaCode, String timeStamp, String DateText, String ProviderText, String Pressure, String LatitudeText,
			String LongtitudeText, String BearingText, String AvgSpeedText, String SignalText, String AccuracyText, String SpeedText, String deviceModel,
			String RelativeAltitudeText, String AltitudeWGS84Text, String SatelliteCount, String TTLText, String BSICText, String UARFCNText,
			String EARFCNText, String PingText, String JitterText, String LossText, String ThroughputText) {

		// Stays empty if any step throws. A null Pressure throws at the equals call, and a null
		// info throws while reading signalLabel.
		String returnValue;
		returnValue = "";

		try {

			if (Pressure.equals("")) {

			}

			// The output holds at most six Data entries. The AVGSPEED entry appears only while
			// MainActivity.calculateAvgSpeed is set.
			returnValue = "<ExtendedData>" + "<Data name=\"" + MainActivity.timeStampLabel + "\"><value>" + timeStamp + "</value></Data>" + "<Data name=\"" + info.signalLabel
					+ "\"><value>" + LevelText + " dBm" + "</value></Data>" + "<Data name=\"" + MainActivity.bearingLabel + "\"><value>" + BearingText
					+ "</value></Data>"

					+ (MainActivity.calculateAvgSpeed ? "<Data name=\"AVGSPEED\"><value>" + AvgSpeedText + "</value></Data>" : "")

					+ "<Data name=\"" + MainActivity.altitudeLabel + "\"><value>" + AltitudeWGS84Text + "m" + "</value></Data>" + "<Data name=\"" + MainActivity.providerLabel
					+ "\"><value>" + ProviderText + "</value></Data>" + "</ExtendedData>";

		} catch (Exception e) {
		}

		return returnValue;

	}

	/**
	 * KML file closing tags
	 */
	public String closeKml() {

		// Must be the last piece written, closing the Folder and kml elements that openKml leaves
		// open.
		return "</Folder></kml>";

	}

	// KML file header and opening tags
	public String openKml() {

		// Opens the kml root with the KML 2.1 namespace and a Folder; every placemark string goes
		// between this and closeKml.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><kml xmlns=\"http://earth.google.com/kml/2.1\"><Folder>";

	}

	/**
	 * KML File markers with icons
	 */
	public String pointPlacemark(String PlacemarkKind, double LongitudePlacemark, double LatitudePlacemark, String PlacemarkLabel, String IconUrl, String IconColor,
			double MarkerScale, boolean useHeight, int PlacemarkAltitudeMode, int PlacemarkAltitudeRelativeToGround, int PlacemarkAltitude) {

		String returnValue;
		returnValue = "";

		try {
			String altitudeMode = "";
			String placemarkAltitudeText = "";
			// Mode 0 takes the relative altitude and mode 1 the absolute one. Any other mode
			// writes no altitudeMode and an empty altitude, giving "lon,lat,". Without useHeight
			// the altitude is 0 and no altitudeMode is written.
			if (useHeight) {
				if (PlacemarkAltitudeMode == 0) {
					altitudeMode = "<altitudeMode>relativeToGround</altitudeMode>";
					placemarkAltitudeText = String.valueOf(PlacemarkAltitudeRelativeToGround);
				} else if (PlacemarkAltitudeMode == 1) {
					altitudeMode = "<altitudeMode>absolute</altitudeMode>";
					placemarkAltitudeText = String.valueOf(PlacemarkAltitude);
				}
			} else {
				placemarkAltitudeText = "0";
			}

			// ExtendedData comes from the fields rather than the parameters, with an empty
			// Pressure, and the absolute PlacemarkAltitude is the one shown in the altitude entry.
			// A label scale of 0.0 hides the name on the map. Example: useHeight true, mode 1,
			// altitude 250 at lon 23.3, lat 42.7 gives an absolute altitudeMode and coordinates
			// 23.3,42.7,250.
			returnValue = "<Placemark>" + "<name>" + PlacemarkLabel + "</name>"
					+ extendedData(placemarkTitle, carrierId, cellId, cellIdText, cellCode, lacText, levelText, areaCode, timeStamp, dateText,
							providerText, "", latitudeText, longitudeText, bearingText, avgSpeedText, signalText, accuracyText, speedText, deviceModel,
							String.valueOf(PlacemarkAltitudeRelativeToGround), String.valueOf(PlacemarkAltitude), satelliteCount, ttlText, bsicText,
							uarfcnText, earfcnText, pingText, jitterText, lossText, throughputText)
					+ "<Style>" + "<LabelStyle>" + "<scale>0.0</scale>" + " </LabelStyle>" + "<IconStyle>" + "<color>" + IconColor + "</color>" + "<scale>"
					+ String.valueOf(MarkerScale) + "</scale>" + "<Icon>" + "<href>" + IconUrl + "</href>" + "</Icon>" + "</IconStyle>" + "</Style>" + "<Point>"
					+ altitudeMode + "<coordinates>" + String.valueOf(LongitudePlacemark) + "," + String.valueOf(LatitudePlacemark) + ","
					+ placemarkAltitudeText + "</coordinates>" + "</Point>" + "</Placemark>";

		} catch (Exception e) {
		}

		return returnValue;

	}

	// Color by hash algorithm
	public String hashColor(String ColorIndex, String IndexValueText, String CarrierId) {
		// Opaque black is returned for a value ending in a minus sign and for any input that fails
		// to parse.
		String colorHexCode = "FF000000";
		try {
			if (IndexValueText.endsWith("-")) {
				return colorHexCode;
			}
			// The last character of IndexValueText must be a digit; it is parsed and incremented,
			// so "45" gives 6. A null or empty value throws and yields the default.
			long newHash = Long.valueOf(IndexValueText.substring(IndexValueText.length() - 1, IndexValueText.length())) + 1;

			// The pieces are joined as decimal text and parsed as one long, so all of them must be
			// digits and the total must fit in a long, or it throws. Example: 6, "45", "12", "3"
			// give 645123.
			long newHash2 = Long.valueOf(String.valueOf(newHash) + IndexValueText + CarrierId + ColorIndex);

			// 645123 is 9d803 in hex. Appending six zeros guarantees at least six characters, so
			// the first six are 9d8030 and the color is FF9d8030.
			String hashCode = Long.toHexString(newHash2) + "000000";
			return "FF" + hashCode.substring(0, 6);
		} catch (Exception e) {
			return colorHexCode;
		}
	}

	// Icon of a placemark for a network name
	public String iconUrl(String NetworkName) {
		try {
			if (NetworkName.equals("2G")) {

			} else if (NetworkName.equals("3G")) {

			} else if (NetworkName.equals("4G")) {

			} else if (NetworkName.equals("--")) {

			}
		} catch (Exception e) {
		}

		// The same icon address is returned for every input, including null, whose exception the
		// catch absorbs.
		return "http://maps.google.com/mapfiles/kml/shapes/shaded_dot.png";
	}

	// Scaling Value by Network Name
	public Double scaleForNetwork(String NetworkName) {
		double scale = 0.3;
		try {
			scale = MainActivity.logger1.markerSize / 10.0;
		} catch (Exception e) {
		}

		try {
			// The base is markerSize divided by ten, or 0.3 only if reading it throws. Example:
			// markerSize 5 gives 0.5, and "4G" adds 0.5 for 1.0. Other names and null add nothing.
			if (NetworkName.equals("2G")) {
				scale = scale + 0.1;
			} else if (NetworkName.equals("3G")) {
				scale = scale + 0.3;
			} else if (NetworkName.equals("4G")) {
				scale = scale + 0.5;
			} else if (NetworkName.equals("--")) {
				scale = scale + 0.0;
			}
		} catch (Exception e) {
		}

		return scale;
	}

	// get the color hex by signal strength value
	public String signalColor(int RssiLevel) {
		// White stays if a threshold fails to parse or a color string is shorter than six
		// characters; FF is prefixed in every case.
		String colorHexCode = "FFFFFF";
		try {

			// Thresholds are parsed on each call and read as descending. The level takes the first
			// band whose lower threshold it reaches, and anything below threshold 7 gets color 8.
			// Each color is read as RRGGBB with its first and third pairs swapped to KML order, so
			// FF8000 becomes 0080FF and the result is FF0080FF.
			if (RssiLevel >= Integer.valueOf(MainActivity.levelThreshold1)) {
				colorHexCode = MainActivity.levelColor1.substring(4, 6) + MainActivity.levelColor1.substring(2, 4) + MainActivity.levelColor1.substring(0, 2);
			} else if (RssiLevel >= Integer.valueOf(MainActivity.levelThreshold2) && (RssiLevel < Integer.valueOf(MainActivity.levelThreshold1))) {
				colorHexCode = MainActivity.levelColor2.substring(4, 6) + MainActivity.levelColor2.substring(2, 4) + MainActivity.levelColor2.substring(0, 2);
			} else if (RssiLevel >= Integer.valueOf(MainActivity.levelThreshold3) && (RssiLevel < Integer.valueOf(MainActivity.levelThreshold2))) {
				colorHexCode = MainActivity.levelColor3.substring(4, 6) + MainActivity.levelColor3.substring(2, 4) + MainActivity.levelColor3.substring(0, 2);
			} else if (RssiLevel >= Integer.valueOf(MainActivity.levelThreshold4) && (RssiLevel < Integer.valueOf(MainActivity.levelThreshold3))) {
				colorHexCode = MainActivity.levelColor4.substring(4, 6) + MainActivity.levelColor4.substring(2, 4) + MainActivity.levelColor4.substring(0, 2);
			} else if (RssiLevel >= Integer.valueOf(MainActivity.levelThreshold5) && (RssiLevel < Integer.valueOf(MainActivity.levelThreshold4))) {
				colorHexCode = MainActivity.levelColor5.substring(4, 6) + MainActivity.levelColor5.substring(2, 4) + MainActivity.levelColor5.substring(0, 2);
			} else if (RssiLevel >= Integer.valueOf(MainActivity.levelThreshold6) && (RssiLevel < Integer.valueOf(MainActivity.levelThreshold5))) {
				colorHexCode = MainActivity.levelColor6.substring(4, 6) + MainActivity.levelColor6.substring(2, 4) + MainActivity.levelColor6.substring(0, 2);
			} else if (RssiLevel >= Integer.valueOf(MainActivity.levelThreshold7) && (RssiLevel < Integer.valueOf(MainActivity.levelThreshold6))) {
				colorHexCode = MainActivity.levelColor7.substring(4, 6) + MainActivity.levelColor7.substring(2, 4) + MainActivity.levelColor7.substring(0, 2);
			} else if (RssiLevel < Integer.valueOf(MainActivity.levelThreshold7)) {
				colorHexCode = MainActivity.levelColor8.substring(4, 6) + MainActivity.levelColor8.substring(2, 4) + MainActivity.levelColor8.substring(0, 2);
			}

		} catch (Exception e) {
		}

		return "FF" + colorHexCode;
	}

	// get the color hex by speed value (path markers)
	public String speedColor(double Speed) {
		// Speed exactly 0 keeps opaque black. Negative speeds and NaN fail every range test but
		// differ from 0, so they get white. Example: 65 falls in the 50 to 70 band and gives
		// FF00FF00.
		String colorHexCode = "FF000000";
		try {

			if (Speed >= 120) {
				colorHexCode = "FF0000FF";
			} else if (Speed >= 90 && Speed < 120) {
				colorHexCode = "FF1478FF";
			} else if (Speed >= 70 && Speed < 90) {
				colorHexCode = "FF00FFFF";
			} else if (Speed >= 50 && Speed < 70) {
				colorHexCode = "FF00FF00";
			} else if (Speed >= 20 && Speed < 50) {
				colorHexCode = "FFF07800";
			} else if (Speed >= 10 && Speed < 20) {
				colorHexCode = "FF780A14";
			} else if (Speed > 0 && Speed < 10) {
				colorHexCode = "FF646464";
			} else if (Speed != 0) {
				colorHexCode = "FFFFFFFF";
			}

		} catch (Exception e) {
			return "FF000000";
		}

		return colorHexCode;
	}

	// get the color hex by network value (path markers)
	public String networkColor(String NetworkName) {
		// Unmatched names, "--" and null (whose exception is caught) all return white.
		String colorHexCode = "FFFFFFFF";
		try {

			if (NetworkName.equals("2G")) {
				colorHexCode = "FFFF0000";
			} else if (NetworkName.equals("3G")) {
				colorHexCode = "FF0000FF";
			} else if (NetworkName.equals("4G")) {
				colorHexCode = "FF00FF00";
			} else if (NetworkName.equals("5G")) {
				colorHexCode = "FFFF00FF";
			} else if (NetworkName.equals("--")) {
				colorHexCode = "FFFFFFFF";
			}

		} catch (Exception e) {
		}

		return colorHexCode;
	}

	// Destination point from a start point, a bearing in degrees and a distance in km;
	// result[1] is the longitude, result[2] the latitude
	public double[] destinationPoint(double lon1, double lat1, double brng, double dist) {
		double[] result = new double[3];
		lat1 = lat1 * Math.PI / 180;
		lon1 = lon1 * Math.PI / 180;
		brng = brng * Math.PI / 180;

		try {
			// Mean Earth radius in km, so dist must be in km, and dist / R is the angular distance
			// in radians.
			final int R = 6371;

			// Example: start 0,0, bearing 90, dist 111.19 km makes dist / R about 1 degree. lat2
			// is asin(0) = 0 and lon2 is atan2(sin 1, cos 1) = 1 degree, giving lon 1, lat 0.
			double lat2 = Math.asin(Math.sin(lat1) * Math.cos(dist / R) + Math.cos(lat1) * Math.sin(dist / R) * Math.cos(brng));

			double lon2 = lon1 + Math.atan2(Math.sin(brng) * Math.sin(dist / R) * Math.cos(lat1), Math.cos(dist / R) - Math.sin(lat1) * Math.sin(lat2));
			lon2 = 180.0 * lon2 / Math.PI;
			lat2 = 180.0 * lat2 / Math.PI;
			result[1] = lon2;
			result[2] = lat2;

		} catch (Exception e) {
		}

		return result;
	}

}
