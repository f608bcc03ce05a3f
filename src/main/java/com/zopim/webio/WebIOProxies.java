/*
 * Maps location codes to ordered lists of proxy cluster names, which ZopSocket.pickProxy walks
 * through. Each region's list holds its own clusters followed by a fallback region's clusters,
 * built once by concatenation in the static initializer. getProxyList returns the DEFAULT list
 * (the US clusters, then SG) for any code that is not in the map.
 */
package com.zopim.webio;

import java.util.HashMap;

public class WebIOProxies {
	static String[] CLUSTERS_US = new String[]{"us03","us07","us09","us11"};
	static String[] CLUSTERS_DE = new String[]{"de01","de03","de05"};
	static String[] CLUSTERS_SG = new String[]{"sg03"};
	public static HashMap<String, String[]> NEAR_MAP = new HashMap<String, String[]>();
	static{
		// US falls back to SG, while DE and SG both fall back to US; for example, DE becomes de01,
		// de03, de05, us03, us07, us09, us11.
		String[] US = proxyList(CLUSTERS_US,CLUSTERS_SG);
		String[] DE = proxyList(CLUSTERS_DE,CLUSTERS_US);
		String[] SG = proxyList(CLUSTERS_SG,CLUSTERS_US);
		
		// All of these keys point to the same DE array instance.
		NEAR_MAP.put("AL",DE);
		NEAR_MAP.put("AD",DE);
		NEAR_MAP.put("AM",DE);
		NEAR_MAP.put("AT",DE);
		NEAR_MAP.put("BY",DE);
		NEAR_MAP.put("BE",DE);
		NEAR_MAP.put("BA",DE);
		NEAR_MAP.put("BG",DE);
		NEAR_MAP.put("CH",DE);
		NEAR_MAP.put("CY",DE);
		NEAR_MAP.put("CZ",DE);
		NEAR_MAP.put("DE",DE);
		NEAR_MAP.put("DK",DE);
		NEAR_MAP.put("EE",DE);
		NEAR_MAP.put("ES",DE);
		NEAR_MAP.put("EU",DE);
		NEAR_MAP.put("FO",DE);
		NEAR_MAP.put("FI",DE);
		NEAR_MAP.put("FR",DE);
		NEAR_MAP.put("GB",DE);
		NEAR_MAP.put("GE",DE);
		NEAR_MAP.put("GI",DE);
		NEAR_MAP.put("GR",DE);
		NEAR_MAP.put("HU",DE);
		NEAR_MAP.put("HR",DE);
		NEAR_MAP.put("IE",DE);
		NEAR_MAP.put("IM",DE);
		NEAR_MAP.put("IS",DE);
		NEAR_MAP.put("IT",DE);
		NEAR_MAP.put("LT",DE);
		NEAR_MAP.put("LU",DE);
		NEAR_MAP.put("LV",DE);
		NEAR_MAP.put("MC",DE);
		NEAR_MAP.put("MK",DE);
		NEAR_MAP.put("MT",DE);
		NEAR_MAP.put("NO",DE);
		NEAR_MAP.put("NL",DE);
		NEAR_MAP.put("PO",DE);
		NEAR_MAP.put("PT",DE);
		NEAR_MAP.put("RO",DE);
		NEAR_MAP.put("RU",DE);
		NEAR_MAP.put("SE",DE);
		NEAR_MAP.put("SI",DE);
		NEAR_MAP.put("SK",DE);
		NEAR_MAP.put("SM",DE);
		NEAR_MAP.put("TR",DE);
		NEAR_MAP.put("UA",DE);
		NEAR_MAP.put("VA",DE);
		NEAR_MAP.put("ZA",DE);
		
		NEAR_MAP.put("AP",SG);//Asia Pacific
		NEAR_MAP.put("BD",SG);//Bangladesh
		NEAR_MAP.put("CN",SG);//China
		NEAR_MAP.put("HK",SG);//Hong Kong
		NEAR_MAP.put("ID",SG);//Indonesia
		NEAR_MAP.put("IN",SG);//India
		NEAR_MAP.put("MY",SG);//Malaysia
		NEAR_MAP.put("JP",SG);//Japan
		NEAR_MAP.put("SG",SG);//Singapore
		NEAR_MAP.put("TH",SG);//Thailand
		NEAR_MAP.put("VN",SG);//Vietnam
		
		// DEFAULT is the key that getProxyList falls back to for unknown locations.
		NEAR_MAP.put("DEFAULT",US);
	}
	
	/**
	 * Sums the input lengths to size the result, then copies each array in argument order at a
	 * running offset; with no arguments, the result is an empty array.
	 */
	private static String[] proxyList(String[]...strings){
		int length = 0;
		for(int i=0;i<strings.length;i++){
			length += strings[i].length;
		}
		String[] dest = new String[length];
		int position = 0;
		for(int i=0;i<strings.length;i++){
			int len = strings[i].length;
			System.arraycopy(strings[i], 0, dest, position, len);
			position += len;
		}
		
		return dest;
	}
	
	public static String[] getProxyList(String location){
		// The returned arrays are the map's own instances, so changing one changes it for every
		// key that shares it.
		if(!NEAR_MAP.containsKey(location)) return NEAR_MAP.get("DEFAULT");
		else return NEAR_MAP.get(location);
	}
}
