/*
 * Enumerates the database character sets a user can choose, each paired with the text written to
 * storage and a display label. Every EnumSerialization primary value equals its constant's name,
 * but reading stored data goes through the primary value, so renaming only the Java constant keeps
 * saved values readable while editing a primary value does not. Each label starts with the same
 * code followed by " - " and a description, so the code stays visible in any list of choices. The
 * constants are sorted by code in plain character order, not by numeric value.
 */
package oracle.eclipse.tools.cloud.db;

import org.eclipse.sapphire.modeling.annotations.EnumSerialization;
import org.eclipse.sapphire.modeling.annotations.Label;

public enum CharacterSet {

	/**
	 * AL32UTF8 heads the list because 'L' sorts before 'R'; a value saved as the text AL32UTF8
	 * reads back to this constant.
	 */
	@EnumSerialization(primary="AL32UTF8")
	@Label(standard="AL32UTF8 - Unicode Universal character set UTF-8 form 32-bit" )
	AL32UTF8, 
	
	/**
	 * The AR8 entries follow character order: AR8ADOS710 comes before AR8ADOS720 because '1' sorts
	 * before '2', and AR8SAKHR707 closes the run just ahead of AZ8ISO8859P9E.
	 */
	@EnumSerialization(primary="AR8ADOS710")
	@Label(standard="AR8ADOS710 - Arabic 710 MS-DOS server 8-bit Latin/Arabic" )
	AR8ADOS710, 
	
	@EnumSerialization(primary="AR8ADOS720")
	@Label(standard="AR8ADOS720 - Arabic 720 MS-DOS server 8-bit Latin/Arabic" )
	AR8ADOS720, 
	
	@EnumSerialization(primary="AR8APTEC715")
	@Label(standard="AR8APTEC715 - APTEC 715 server 8-bit Latin/Arabic" )
	AR8APTEC715, 
	
	@EnumSerialization(primary="AR8ARABICMACS")
	@Label(standard="AR8ARABICMACS - MAC server 8-bit Latin/Arabic" )
	AR8ARABICMACS, 
	
	@EnumSerialization(primary="AR8ASMO8X")
	@Label(standard="AR8ASMO8X - ASMOS extended 708 8-bit Latin/Arabic" )
	AR8ASMO8X, 
	
	@EnumSerialization(primary="AR8ISO8859P6")
	@Label(standard="AR8ISO8859P6 - ISO 8859-6 8-bit Latin/Arabic" )
	AR8ISO8859P6, 
	
	@EnumSerialization(primary="AR8MSWIN1256")
	@Label(standard="AR8MSWIN1256 - MS Windows code page 1256 8-bit Latin/Arabic" )
	AR8MSWIN1256, 
	
	@EnumSerialization(primary="AR8MUSSAD768")
	@Label(standard="AR8MUSSAD768 - Mussa'd Alarabi/2 768 server 8-bit Latin/Arabic" )
	AR8MUSSAD768, 
	
	@EnumSerialization(primary="AR8NAFITHA711")
	@Label(standard="AR8NAFITHA711 - Nafitha enhanced 711 server 8-bit Latin/Arabic" )
	AR8NAFITHA711, 
	
	@EnumSerialization(primary="AR8NAFITHA721")
	@Label(standard="AR8NAFITHA721 - Nafitha internation 721 server 8-bit Latin/Arabic" )
	AR8NAFITHA721, 
	
	@EnumSerialization(primary="AR8SAKHR706")
	@Label(standard="AR8SAKHR706 - SAKHR 706 server 8-bit Latin/Arabic" )
	AR8SAKHR706, 
	
	@EnumSerialization(primary="AR8SAKHR707")
	@Label(standard="AR8SAKHR707 - SAKHR 707 server 8-bit Latin/Arabic" )
	AR8SAKHR707, 
	
	@EnumSerialization(primary="AZ8ISO8859P9E")
	@Label(standard="AZ8ISO8859P9E - ISO 8859-9 server 8-bit Latin Azerbaijani" )
	AZ8ISO8859P9E, 
	
	/**
	 * BG8MSWIN precedes BG8PC437S because 'M' sorts before 'P'; the description after the dash in
	 * each label is display text only and plays no part in reading stored values.
	 */
	@EnumSerialization(primary="BG8MSWIN")
	@Label(standard="BG8MSWIN - MS windows 8-bit Bulgarian Cyrillic" )
	BG8MSWIN, 
	
	@EnumSerialization(primary="BG8PC437S")
	@Label(standard="BG8PC437S - IBM-PC code page 437 8-bit (Bulgarian modification)" )
	BG8PC437S, 
	
	@EnumSerialization(primary="BLT8CP921")
	@Label(standard="BLT8CP921 - Latvian standard LVS8-92(1) Windows/Unix 8-bit Baltic" )
	BLT8CP921, 
	
	@EnumSerialization(primary="BLT8ISO8859P13")
	@Label(standard="BLT8ISO8859P13 - ISO 8859-13 8-bit Baltic" )
	BLT8ISO8859P13, 
	
	@EnumSerialization(primary="BLT8MSWIN1257")
	@Label(standard="BLT8MSWIN1257 - MS Windows code page 1257 8-bit Baltic" )
	BLT8MSWIN1257, 
	
	@EnumSerialization(primary="BLT8PC775")
	@Label(standard="BLT8PC775 - IBM-PC Code Page 775 8-bit Baltic" )
	BLT8PC775, 
	
	@EnumSerialization(primary="BN8BSCII")
	@Label(standard="BN8BSCII - Bangladesh National Code 8-bit BSCII" )
	BN8BSCII, 
	
	@EnumSerialization(primary="CDN8PC863")
	@Label(standard="CDN8PC863 - IBM-PB Code Page 867 8-bit Canadian French" )
	CDN8PC863, 
	
	@EnumSerialization(primary="CEL8ISO8859P14")
	@Label(standard="CEL8ISO8859P14 - ISO 8859-14 8-bit Celtic" )
	CEL8ISO8859P14, 
	
	@EnumSerialization(primary="CL8ISO8859P5")
	@Label(standard="CL8ISO8859P5 - ISO 8859-5 8-bit Latin/Cyrillic" )
	CL8ISO8859P5, 
	
	/**
	 * CL8ISOIR111 follows CL8ISO8859P5 because the digit '8' sorts before the letter 'I' at the
	 * seventh character.
	 */
	@EnumSerialization(primary="CL8ISOIR111")
	@Label(standard="CL8ISOIR111 - ISOIR111 8-bit Cyrillic" )
	CL8ISOIR111, 
	
	@EnumSerialization(primary="CL8KOI8R")
	@Label(standard="CL8KOI8R - RELCOM Internet Standard 8-bit Latin/Cyrillic" )
	CL8KOI8R, 
	
	@EnumSerialization(primary="CL8KOI8U")
	@Label(standard="CL8KOI8U - KOI8 8-bit Ukrainian Cyrillic" )
	CL8KOI8U, 
	
	@EnumSerialization(primary="CL8MACCYRILLICS")
	@Label(standard="CL8MACCYRILLICS - Mac Server 8-bit Latin/Cyrillic" )
	CL8MACCYRILLICS, 
	
	@EnumSerialization(primary="CL8MSWIN1251")
	@Label(standard="CL8MSWIN1251 - MS Windows Code Page 1251 8-bit Latin/Cyrillic" )
	CL8MSWIN1251, 
	
	@EnumSerialization(primary="EE8ISO8859P2")
	@Label(standard="EE8ISO8859P2 - ISO 8859-2 8-bit East European" )
	EE8ISO8859P2, 
	
	@EnumSerialization(primary="EE8MACCES")
	@Label(standard="EE8MACCES - Mac Server 8-bit Central Europe" )
	EE8MACCES, 
	
	/**
	 * EE8MACCES and EE8MACCROATIANS share the start EE8MACC and are ordered by the next character,
	 * 'E' before 'R'; each keeps its own complete stored text.
	 */
	@EnumSerialization(primary="EE8MACCROATIANS")
	@Label(standard="EE8MACCROATIANS - Mac Server 8-bit Croatian" )
	EE8MACCROATIANS, 
	
	@EnumSerialization(primary="EE8MSWIN1250")
	@Label(standard="EE8MSWIN1250 - MS Windows Code Page 1250 8-bit East Europe" )
	EE8MSWIN1250, 
	
	@EnumSerialization(primary="EE8PC852")
	@Label(standard="EE8PC852 - IBM-PC Code Page 852 8-bit East Europe" )
	EE8PC852, 
	
	@EnumSerialization(primary="EL8DEC")
	@Label(standard="EL8DEC - DEC 8-bit Latin/Greek" )
	EL8DEC, 
	
	@EnumSerialization(primary="EL8ISO8859P7")
	@Label(standard="EL8ISO8859P7 - ISO 8859-7 8-bit Latin/Greek" )
	EL8ISO8859P7, 
	
	@EnumSerialization(primary="EL8MACGREEKS")
	@Label(standard="EL8MACGREEKS - Mac Server 8-bit Greek" )
	EL8MACGREEKS, 
	
	@EnumSerialization(primary="EL8MSWIN1253")
	@Label(standard="EL8MSWIN1253 - MS Windows Code Page 1253 8-bit Latin/Greek" )
	EL8MSWIN1253, 
	
	@EnumSerialization(primary="EL8PC437S")
	@Label(standard="EL8PC437S - IBM-PC Code Page 437 8-bit (Greek Modification)" )
	EL8PC437S, 
	
	@EnumSerialization(primary="EL8PC851")
	@Label(standard="EL8PC851 - IBM-PC Code Page 851 8-bit Latin/Greek" )
	EL8PC851, 
	
	@EnumSerialization(primary="EL8PC869")
	@Label(standard="EL8PC869 - IBM-PC Code Page 869 8-bit Latin/Greek" )
	EL8PC869, 
	
	@EnumSerialization(primary="ET8MSWIN923")
	@Label(standard="ET8MSWIN923 - MS Windows Code Page 923 8-bit Estonia" )
	ET8MSWIN923, 
	
	@EnumSerialization(primary="HU8ABMOD")
	@Label(standard="HU8ABMOD - Hungarian 8-bit Special AB Mod" )
	HU8ABMOD, 
	
	@EnumSerialization(primary="HU8CWI2")
	@Label(standard="HU8CWI2 - Hungarian 8-bit CWI-2" )
	HU8CWI2, 
	
	/**
	 * Changing the wording of a label alters only what users see; saved data still refers to the
	 * primary value, here IN8ISCII.
	 */
	@EnumSerialization(primary="IN8ISCII")
	@Label(standard="IN8ISCII - Multiple-Script Indian Standard 8-bit Latin/Indian Languages" )
	IN8ISCII, 
	
	@EnumSerialization(primary="IS8PC861")
	@Label(standard="IS8PC861 - IBM-PC Code Page 861 8-bit Icelandic" )
	IS8PC861, 
	
	@EnumSerialization(primary="IW8ISO8859P8")
	@Label(standard="IW8ISO8859P8 - ISO 8859-8 8-bit Latin/Hebrew" )
	IW8ISO8859P8, 
	
	@EnumSerialization(primary="IW8MACHEBREWS")
	@Label(standard="IW8MACHEBREWS - Mac Server 8-bit Hebrew" )
	IW8MACHEBREWS, 
	
	@EnumSerialization(primary="IW8MSWIN1255")
	@Label(standard="IW8MSWIN1255 - MS Windows Code Page 1255 8-bit Latin/Hebrew" )
	IW8MSWIN1255, 
	
	@EnumSerialization(primary="IW8PC1507")
	@Label(standard="IW8PC1507 - IBM-PC Code page 1507/862 8-bit Latin/Hebrew" )
	IW8PC1507, 
	
	@EnumSerialization(primary="JA16EUC")
	@Label(standard="JA16EUC - EUC 24-bit Japanese" )
	JA16EUC, 
	
	/**
	 * JA16EUC and JA16EUCTILDE are separate choices with separate stored text; the longer code
	 * sorts right after the shorter code it starts with, as JA16SJISTILDE does after JA16SJIS.
	 */
	@EnumSerialization(primary="JA16EUCTILDE")
	@Label(standard="JA16EUCTILDE - EUC 24-bit Japanese, alternative mapping for wash dash and tilde" )
	JA16EUCTILDE, 
	
	@EnumSerialization(primary="JA16SJIS")
	@Label(standard="JA16SJIS - Shift-JIS 16-bit Japanese" )
	JA16SJIS, 
	
	@EnumSerialization(primary="JA16SJISTILDE")
	@Label(standard="JA16SJISTILDE - Shift-JIS 16-bit Japanese, alternative mapping for wash dash and tilde" )
	JA16SJISTILDE, 
	
	@EnumSerialization(primary="JA16VMS")
	@Label(standard="JA16VMS - JVMS 16-bit Japanese" )
	JA16VMS, 
	
	@EnumSerialization(primary="KO16KSC5601")
	@Label(standard="KO16KSC5601 - KSC5601 16-bit Korean" )
	KO16KSC5601, 
	
	/**
	 * KO16KSCCS follows KO16KSC5601 because the digit '5' sorts before the letter 'C'.
	 */
	@EnumSerialization(primary="KO16KSCCS")
	@Label(standard="KO16KSCCS - KSCCS 16-bit (Johab) Korean" )
	KO16KSCCS, 
	
	@EnumSerialization(primary="KO16MSWIN949")
	@Label(standard="KO16MSWIN949 - MS Windows Code Page 949 16-bit Korean" )
	KO16MSWIN949, 
	
	@EnumSerialization(primary="LA8ISO6937")
	@Label(standard="LA8ISO6937 - ISO 6937 8-bit Coded Character Set for Text Communication" )
	LA8ISO6937, 
	
	@EnumSerialization(primary="LA8PASSPORT")
	@Label(standard="LA8PASSPORT - German Government Printer 8-bit All-European Latin" )
	LA8PASSPORT, 
	
	@EnumSerialization(primary="LT8MSWIN921")
	@Label(standard="LT8MSWIN921 - MS Windows Code Page 921 8-bit Lithuanian" )
	LT8MSWIN921, 
	
	@EnumSerialization(primary="LT8PC772")
	@Label(standard="LT8PC772 - IBM-PC Code Page 772 8-bit Lithuanian" )
	LT8PC772, 
	
	@EnumSerialization(primary="LT8PC774")
	@Label(standard="LT8PC774 - IBM-PC Code Page 774 9-bit Lithuanian (Latin)" )
	LT8PC774, 
	
	@EnumSerialization(primary="LV8PC1117")
	@Label(standard="LV8PC1117 - IBM-PC Code Page 1117 8-bit Latvian" )
	LV8PC1117, 
	
	/**
	 * LV8PC8LR follows LV8PC1117 because comparison runs character by character and '1' sorts
	 * before '8', whatever the numbers' sizes.
	 */
	@EnumSerialization(primary="LV8PC8LR")
	@Label(standard="LV8PC8LR - Latvian Version IBM-PC Code Page 866 8-bit Latin/Cyrillic" )
	LV8PC8LR, 
	
	@EnumSerialization(primary="LV8RST104090")
	@Label(standard="LV8RST104090 - IBM-PC Alternative Code Page 8-bit Latvian (Latin/Cyrillic)" )
	LV8RST104090, 
	
	/**
	 * N8PC865, NE8ISO8859P10 and NEE8ISO8859P4 sort in that order because '8' precedes 'E' at the
	 * second character and again at the third.
	 */
	@EnumSerialization(primary="N8PC865")
	@Label(standard="N8PC865 - IBM-PC Code Page 856 8-bit Norwegian" )
	N8PC865, 
	
	@EnumSerialization(primary="NE8ISO8859P10")
	@Label(standard="NE8ISO8859P10 - ISO 8859-10 8-bit North European" )
	NE8ISO8859P10, 
	
	@EnumSerialization(primary="NEE8ISO8859P4")
	@Label(standard="NEE8ISO8859P4 - ISO 8859-5 8-bit North and North-East European" )
	NEE8ISO8859P4, 
	
	@EnumSerialization(primary="RU8BESTA")
	@Label(standard="RU8BESTA - BESTA 8-bit Latin/Cyrillic" )
	RU8BESTA, 
	
	@EnumSerialization(primary="RU8PC855")
	@Label(standard="RU8PC855 - IBM-PC Code Page 855 8-bit Latin Cyrillic" )
	RU8PC855, 
	
	@EnumSerialization(primary="RU8PC866")
	@Label(standard="RU8PC866 - IBM-PC Code Page 866 8-bit Latin Cyrillic" )
	RU8PC866, 
	
	/**
	 * Renaming this Java constant alone would leave its stored text SE8ISO8859P3 unchanged, since
	 * the primary value is what gets written.
	 */
	@EnumSerialization(primary="SE8ISO8859P3")
	@Label(standard="SE8ISO8859P3 - ISO 8859-3 8-bit South European" )
	SE8ISO8859P3, 
	
	@EnumSerialization(primary="TH8MACTHAIS")
	@Label(standard="TH8MACTHAIS - Mac Server 8-bit Latin/Thai" )
	TH8MACTHAIS, 
	
	@EnumSerialization(primary="TH8TISASCII")
	@Label(standard="TH8TISASCII - Thai Industria Standard 620-2533 8-bit Latin/Thai" )
	TH8TISASCII, 
	
	@EnumSerialization(primary="TR8DEC")
	@Label(standard="TR8DEC - DEC 8-bit Turkish" )
	TR8DEC, 
	
	@EnumSerialization(primary="TR8MACTURKISHS")
	@Label(standard="TR8MACTURKISHS - Mac Server 8-bit Turkish" )
	TR8MACTURKISHS, 
	
	@EnumSerialization(primary="TR8MSWIN1254")
	@Label(standard="TR8MSWIN1254 - MS Windows Code Page 1254 8-bit Turkish" )
	TR8MSWIN1254, 
	
	@EnumSerialization(primary="TR8PC857")
	@Label(standard="TR8PC857 - IBM-PC Code Page 857 8-bit Turkish" )
	TR8PC857, 
	
	@EnumSerialization(primary="US7ASCII")
	@Label(standard="US7ASCII - ASCII 7-bit American" )
	US7ASCII, 
	
	/**
	 * US7ASCII, US8PC437 and UTF8 show the same ordering rule: '7' before '8' at the third
	 * character, then 'S' before 'T' at the second.
	 */
	@EnumSerialization(primary="US8PC437")
	@Label(standard="US8PC437 - IBM-PC Code Page 437 8-bit American" )
	US8PC437, 
	
	/**
	 * UTF8 is a separate constant from AL32UTF8 at the top of the list; each has its own stored
	 * text, so a value saved as one never loads as the other.
	 */
	@EnumSerialization(primary="UTF8")
	@Label(standard="UTF8 - Unicode 3.0 Universal character set CESU-8 form 24-bit" )
	UTF8, 
	
	@EnumSerialization(primary="VN8MSWIN1258")
	@Label(standard="VN8MSWIN1258 - MS Windows Code Page 1258 8-bit Vietnamese" )
	VN8MSWIN1258, 
	
	@EnumSerialization(primary="VN8VN3")
	@Label(standard="VN8VN3 - VN3 8-bit Vietnamese" )
	VN8VN3, 
	
	/**
	 * Adding a constant in its sorted place shifts the ordinal of every later constant but leaves
	 * every stored value as it was, since stored text comes from the primary value.
	 */
	@EnumSerialization(primary="WE8DEC")
	@Label(standard="WE8DEC - DEC 8-bit West European" )
	WE8DEC, 
	
	@EnumSerialization(primary="WE8DG")
	@Label(standard="WE8DG - DG 8-bit West European" )
	WE8DG, 
	
	@EnumSerialization(primary="WE8ISO8859P1")
	@Label(standard="WE8ISO8859P1 - ISO 8859-1 8-bit West European" )
	WE8ISO8859P1, 
	
	@EnumSerialization(primary="WE8ISO8859P15")
	@Label(standard="WE8ISO8859P15 - ISO 8859-15 8-bit West European" )
	WE8ISO8859P15, 
	
	/**
	 * WE8ISO8859P9 comes after WE8ISO8859P15 because text comparison sees '1' before '9' at the
	 * eleventh character and ignores the size of the numbers.
	 */
	@EnumSerialization(primary="WE8ISO8859P9")
	@Label(standard="WE8ISO8859P9 - ISO 8859-9 8-bit West European & Turkish" )
	WE8ISO8859P9, 
	
	@EnumSerialization(primary="WE8MACROMAN8S")
	@Label(standard="WE8MACROMAN8S - Mac Server 8-bit Extended Roman8 West European" )
	WE8MACROMAN8S, 
	
	@EnumSerialization(primary="WE8MSWIN1252")
	@Label(standard="WE8MSWIN1252 - MS Windows Code Page 1252 8-bit West European" )
	WE8MSWIN1252, 
	
	@EnumSerialization(primary="WE8NCR4970")
	@Label(standard="WE8NCR4970 - NCR 4970 8-bit West European" )
	WE8NCR4970, 
	
	@EnumSerialization(primary="WE8NEXTSTEP")
	@Label(standard="WE8NEXTSTEP - NeXTSTEP PostScript 8-bit West European" )
	WE8NEXTSTEP, 
	
	@EnumSerialization(primary="WE8PC850")
	@Label(standard="WE8PC850 - IBM-PC Code Page 850 8-bit West European" )
	WE8PC850, 
	
	@EnumSerialization(primary="WE8PC858")
	@Label(standard="WE8PC858 - IBM-PC Code Page 858 8-bit West European" )
	WE8PC858, 
	
	@EnumSerialization(primary="WE8PC860")
	@Label(standard="WE8PC860 - IBM-PC Code Page 860 8-bit West European" )
	WE8PC860, 
	
	@EnumSerialization(primary="WE8ROMAN8")
	@Label(standard="WE8ROMAN8 - HP Roman8 8-bit West European" )
	WE8ROMAN8, 
	
	/**
	 * ZHS16 codes precede all ZHT codes because 'S' sorts before 'T' at the third character.
	 */
	@EnumSerialization(primary="ZHS16CGB231280")
	@Label(standard="ZHS16CGB231280 - CGB2312-80 16-bit Simplified Chinese" )
	ZHS16CGB231280, 
	
	@EnumSerialization(primary="ZHS16GBK")
	@Label(standard="ZHS16GBK - GBK 16-bit Simplified Chinese" )
	ZHS16GBK, 
	
	@EnumSerialization(primary="ZHT16BIG5")
	@Label(standard="ZHT16BIG5 - BIG5 16-bit Traditional Chinese" )
	ZHT16BIG5, 
	
	@EnumSerialization(primary="ZHT16CCDC")
	@Label(standard="ZHT16CCDC - HP CCDC 16-bit Traditional Chinese" )
	ZHT16CCDC, 
	
	@EnumSerialization(primary="ZHT16DBT")
	@Label(standard="ZHT16DBT - Taiwan Taxation 16-bit Traditional Chinese" )
	ZHT16DBT, 
	
	@EnumSerialization(primary="ZHT16HKSCS")
	@Label(standard="ZHT16HKSCS - MS Windows Code Page 950 with HKSCS 2001 16-bit" )
	ZHT16HKSCS, 
	
	@EnumSerialization(primary="ZHT16MSWIN950")
	@Label(standard="ZHT16MSWIN950 - MS Windows Code Page 950 16-bit Tradition Chinese" )
	ZHT16MSWIN950, 
	
	/**
	 * ZHT32EUC starts the ZHT32 run after every ZHT16 code, because '1' sorts before '3' at the
	 * fourth character.
	 */
	@EnumSerialization(primary="ZHT32EUC")
	@Label(standard="ZHT32EUC - EUC 32-bit Traditional Chinese" )
	ZHT32EUC, 
	
	@EnumSerialization(primary="ZHT32SOPS")
	@Label(standard="ZHT32SOPS - SOPS 32-bit Traditional Chinese" )
	ZHT32SOPS, 
	
	/**
	 * The semicolon after this last constant ends the list; a constant added after ZHT32TRIS needs
	 * a comma here and the semicolon moved to it.
	 */
	@EnumSerialization(primary="ZHT32TRIS")
	@Label(standard="ZHT32TRIS - Tris 32-bit Traditional Chinese" )
	ZHT32TRIS;

}
