/*
 * Outcome codes a download reports, including a separate not-found case.
 */
package com.fendenor.edgehybrid.util;

public enum DownloadResult
{
	OK, ERROR, NOTFOUND
}
