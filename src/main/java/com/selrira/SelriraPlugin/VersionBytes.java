package com.selrira.SelriraPlugin;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/// Hilfsfunktionen
public final class VersionBytes
{
    /**
     * Interpret version string as D.M.H where D,M,H are decimal integers.
     * D and M are at most 8bit, H at most 32bit.
     * Returns null if version string is not in that form.
     */
    static byte[] parseVersion(final String version)
    {
        final String[] parts = version.split("\\."); // need to escape, because "." means "any char"
        try
        {
            final int D = (parts.length >= 1) ? Integer.parseInt(parts[0]) : 0;
            final int M = (parts.length >= 2) ? Integer.parseInt(parts[1]) : 0;
            final long H = (parts.length >= 3) ? Long.parseLong(parts[2]) : 0;
            // parts[3] is not used right now
            // ... because we always want to return six bytes, see below

            if (0 <= D && D <= 255 && 0 <= M && M <= 255 && 0 <= H && H <= 0xFFFFFFFFL)
            {
                // we always want to return six bytes, regardless of how many parts there
                // were in the version number
                final ByteBuffer buffer = ByteBuffer.allocate(6);
                buffer.order(ByteOrder.BIG_ENDIAN);
                buffer.put((byte) D);
                buffer.put((byte) M);
                buffer.putInt((int) H);
                return buffer.array();
            }
            else
            {
                Log.d(SdkEventDispatcher.LOG_TAG, "failed to parse version number \"" + version + "\", out of range");
                return null;
            }
        }
        catch (Exception ex)
        {
            Log.d(SdkEventDispatcher.LOG_TAG, "failed to parse version number \"" + version + "\", details: " + ex.getMessage());
            return null;
        }
    }
}
