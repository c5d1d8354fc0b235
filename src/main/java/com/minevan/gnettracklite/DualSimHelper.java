/*
 * Reaches per-SIM-slot telephony calls that exist only as extra public methods on some devices'
 * TelephonyManager class. Each is found by name with a "Gemini" suffix and takes an int slot.
 * Every accessor follows the same path: fetch the manager from the shared static context, look up
 * the method by reflection, invoke it with the slot, then convert the result. Any lookup,
 * invocation or conversion failure is printed and rethrown as DualSimException naming the method.
 * The static context is set only by the constructor, so an instance must be created before any
 * static call; otherwise getSystemService is called on null outside the try and a
 * NullPointerException escapes instead.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class DualSimHelper {
   
    /**
     * The message is the reflected method name, which tells callers which vendor call is missing
     * or failed.
     */
    static class DualSimException extends Exception {

        public DualSimException(String message) {
            super(message);
        }
    }
    
    /**
     * Shared by every static method and replaced each time a new instance is constructed.
     */
    static Context context;
    /**
     * Holds one method signature per line from the last logMethods run, so callers can show which
     * methods this device's manager offers.
     */
    static String lastMethodList = "";
    
    /**
     * A null result gives -1. A result whose text is not an integer throws NumberFormatException
     * inside the try and so surfaces as DualSimException.
     */
    static int getCallState(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Resolves the runtime class of the manager instance, so methods declared only on a
            // device-specific subclass are found; getMethod matches public methods, including
            // inherited ones.
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getCallStateGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                return Integer.parseInt(ro.toString());
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getCallStateGemini");    
        }
    }
    
    /**
     * Returns null when the call returns null. A result of another type fails the cast and becomes
     * DualSimException.
     */
    static CellLocation getCellLocation(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        CellLocation o = null;
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getCellLocationGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = (CellLocation) ro;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getCellLocationGemini");    
        }
        // The log records only whether a location came back.
        Log.println(Log.DEBUG,"Dual","slot "+simId+" loc==null:"+(o == null));
        return o;
    }
    
    /**
     * A null result becomes "", so the String accessors here and below never return null.
     */
    static String getDeviceId(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = "";
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getDeviceIdGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getDeviceIdGemini");    
        }
        return o;
    }
    
    static String getLine1Number(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = "";
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getLine1NumberGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getLine1NumberGemini");    
        }
        return o;
    }
    
    /**
     * Unlike the String accessors, a null result passes through as null, and the list is returned
     * raw and unchecked.
     */
    static List getNeighboringCellInfo(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        List o = null;
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getNeighboringCellInfoGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = (List)ro;
            } else {
                o = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getNeighboringCellInfoGemini");    
        }
        return o;
    }
    
    static String getNetworkCountryIso(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = "";
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getNetworkCountryIsoGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getNetworkCountryIsoGemini");    
        }
        return o;
    }
    
    static String getNetworkOperator(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = "";
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getNetworkOperatorGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getNetworkOperatorGemini");    
        }
        return o;
    }
    
    static String getNetworkOperatorName(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = "";
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getNetworkOperatorNameGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getNetworkOperatorNameGemini");    
        }
        return o;
    }
    
    /**
     * Follows the same pattern as getCallState: -1 for a null result, and DualSimException for
     * non-numeric text.
     */
    static int getNetworkType(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getNetworkTypeGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                return Integer.parseInt(ro.toString());
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getNetworkTypeGemini");    
        }
    }
    
    static String getSimCountryIso(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = "";
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getSimCountryIsoGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getSimCountryIsoGemini");    
        }
        return o;
    }
    
    static String getSimOperatorName(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = "";
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getSimOperatorNameGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getSimOperatorNameGemini");    
        }
        return o;
    }
    
    /**
     * Starts as null, but every returning path assigns it, so the caller gets either the value or
     * "".
     */
    static String getSubscriberId(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String o = null;
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("getSubscriberIdGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                o = ro.toString();
            } else {
                o = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("getSubscriberIdGemini");    
        }
        return o;
    }
    
    /**
     * Boolean.parseBoolean yields true only for the text "true" in any case. Anything else, and a
     * null result, gives false.
     */
    static boolean isNetworkRoaming(int simId) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean o = false;
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("isNetworkRoamingGemini", int.class);
            Object ro = m.invoke(tm, simId);
            if (ro != null) {
                return Boolean.parseBoolean(ro.toString());
            } else {
                o = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("isNetworkRoamingGemini");    
        }
        return o;
    }    
    
    /**
     * The slot goes last in the invocation, after the listener and the flags, to match the
     * (PhoneStateListener, int, int) signature looked up above. The return value is not used.
     */
    static void listenPhoneState(int simId, PhoneStateListener listener, int flags) throws DualSimException {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method m = c.getMethod("listenGemini", PhoneStateListener.class,int.class,int.class);

            Object ro = m.invoke(tm, listener, flags, simId);

            if (ro != null) {
                ro.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new DualSimException("listenGemini");    
        }
    }    
    
    
    /**
     * The list is reset before it is rebuilt, so repeated calls replace it rather than append.
     * Only ClassNotFoundException is caught here.
     */
    public static void logMethods() {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(tm.getClass().getName());
            Method methods[] = c.getMethods();
            lastMethodList = "";
            for (int i = 0; i < methods.length; i++) {
                lastMethodList += methods[i].toString()+"\n";
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Assigning through this writes the static field, so this instance's context becomes the one
     * all static accessors use.
     */
    public DualSimHelper(Context context) {
        super();
        this.context = context;
        logMethods();
    }

}
