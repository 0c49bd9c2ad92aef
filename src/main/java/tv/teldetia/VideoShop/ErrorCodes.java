/*
 * Holds four error-code strings as constants so that callers share one spelling of each.
 */
package tv.teldetia.VideoShop;

public class ErrorCodes {
	public static final String UNAUTHORIZED = "Unauthorized";
	public static final String DATA_NOT_FOUND = "DataNotFound";
	public static final String ADDRESS_NOT_EXISTS = "AddressNotExists";
	public static final String NEW_WORK_ANOMALY = "NewWorkAnomaly";
}
