/*
 * Turns a space-separated search string into a SQL query on the lowercase title column, plus its
 * positional parameters. Both are built once in the constructor and read through the getters. A
 * word starting with "-" must not appear in the title, and every other word must appear. For "dog
 * -cat" the query gets one `NOT LIKE ?` and the parameters are "%dog%" and "%cat%"; for "-cat"
 * alone they are "%%" and "%cat%".
 */
package com.melravel.handicalendar.calendarbase;

import java.util.ArrayList;

public class ActivitySearchQueryBuilder {

	private String mQueryString;
	private String[] mParameters;

	public ActivitySearchQueryBuilder(String searchString, boolean includeRecurring) {
		buildQueryAndParameters(searchString, includeRecurring);
	}

	private void buildQueryAndParameters(String searchString, boolean includeRecurring) {
		StringBuilder queryStringBuilder = new StringBuilder();
		queryStringBuilder.append(DbQuery.ACTIVITY_BY_NAME_QUERY_PREFIX);

		// Splitting on a single space means two adjacent spaces give an empty word, which becomes
		// "%%" and matches any title.
		String[] swordsList = searchString.split(" ");
		ArrayList<String> sqlParamList = new ArrayList<String>();
		for (int i = 0; i < swordsList.length; i++) {
			String searchArg = swordsList[i];
			if (i == 0) { // First argument makes the base query
							// parameter.
				if (!searchArg.startsWith("-")) {
					sqlParamList.add("%" + searchArg.toLowerCase() + "%");
					continue;
				}
				// A leading exclusion leaves the base query matching every title.
				sqlParamList.add("%%");
			}

			if (searchArg.startsWith("-")) { // A minus sign means
											// what follows shall not exist
				queryStringBuilder.append(" AND " + CalendarDb.WhaleActivityTable.TITLE_LOWER_CASE
						+ " NOT LIKE ?");
				// Removes every hyphen in the word, not only the leading one.
				searchArg = searchArg.replaceAll("-", "");
				sqlParamList.add("%" + searchArg.toLowerCase() + "%");
			} else { // normal AND with like.
				queryStringBuilder.append(" AND " + CalendarDb.WhaleActivityTable.TITLE_LOWER_CASE
						+ " LIKE ?");
				searchArg = searchArg.replaceAll("\\+", "");
				sqlParamList.add("%" + searchArg.toLowerCase() + "%");

			}
		}
		// The recurrence filter is added only when recurring activities are excluded, and the
		// not-deleted filter is always last.
		if (!includeRecurring)
			queryStringBuilder.append(DbQuery.NO_RECURRING_CLAUSE);
		queryStringBuilder.append(DbQuery.NOT_DELETED_CLAUSE);
		mQueryString = queryStringBuilder.toString();
		mParameters = sqlParamList.toArray(new String[sqlParamList.size()]);
	}

	public String getQueryString() {
		return mQueryString;
	}

	public String[] getParameters() {
		return mParameters;
	}

}
