/*
 * Maps the five template type codes to ReportTemplate instances, classes and report type numbers,
 * and maps an instance back to its code, all through one shared factory object. createTemplate and
 * getTemplateType invert each other for the five known codes.
 */
package com.prinonex.common;

public class ReportTemplateFactory {

	//the valid types of templates
	public static final String PDF = "PDF";
	public static final String HTML = "HTML";
	public static final String XSL = "XSL";
	public static final String WORD = "WORD";
	public static final String TEMP = "TEMP";
	
	/**
	 * The factory holds no fields beyond this, so the one instance built at class load serves
	 * every caller.
	 */
	private static ReportTemplateFactory instance = new ReportTemplateFactory();

	public static ReportTemplateFactory getInstance(){
		return instance;
	}
	
	/**Convert type code to ReportTemplate instance*/
	public ReportTemplate createTemplate(String type){
		if( Utils.checkNullEmpty(type)) return null;
		
		if(type.equals(PDF)){
			return new PDFTemplate();
			
		}else if(type.equals(HTML)){
			return new HTMLTemplate();
			
		}else if(type.equals(XSL)){
			return new XSLTemplate();
			
		}else if(type.equals(WORD)){
			return new WordTemplate();
			
		}else if(type.equals(TEMP)){
			return new TemporaryTemplate();
			
		}else{
			return null;
		}
	}
	
	/**Convert type code to ReportTemplate class type */
	public Class<? extends ReportTemplate> createTemplateClass(String type){
		
		// Unlike createTemplate, an empty or unmatched code yields the base ReportTemplate class
		// here rather than null.
		if(Utils.checkNullEmpty(type)){
			return ReportTemplate.class;
		}
		
		if(type.equals(PDF)){
			return PDFTemplate.class;
			
		}else if(type.equals(HTML)){
			return HTMLTemplate.class;
			
		}else if(type.equals(XSL)){
			return XSLTemplate.class;
			
		}else if(type.equals(WORD)){
			return WordTemplate.class;
			
		}else if(type.equals(TEMP)){
			return TemporaryTemplate.class;
			
		}else{
			return ReportTemplate.class;
		}
	}
	
	/**
	 * A null template fails every instanceof test and so returns null, as does any other
	 * ReportTemplate subtype.
	 */
	public String getTemplateType(ReportTemplate template){
		if(template instanceof PDFTemplate){
			return ReportTemplateFactory.PDF;
		}else if(template instanceof HTMLTemplate){
				return ReportTemplateFactory.HTML;
		}else if(template instanceof XSLTemplate){
			return ReportTemplateFactory.XSL;
		}else if(template instanceof WordTemplate){
			return ReportTemplateFactory.WORD;
		}else if(template instanceof TemporaryTemplate){
			return ReportTemplateFactory.TEMP;
		}else{
			return null;
		}
	}

	/**
	 * Return the report type of the template
	 * Temporary templates and unknown types return 0.
	 */
	public int getReportType(String type) {
		// A null type makes type.equals throw a NullPointerException, since nothing checks for it
		// first; TEMP and unknown codes both give 0, so the result cannot tell them apart.
		if (type.equals(PDF)) {
			return 5;
		} else if (type.equals(HTML)) {
			return 6;
		} else if (type.equals(XSL)) {
			return 7;
		} else if (type.equals(WORD)) {
			return 32;
		} else if (type.equals(TEMP)) {
			return 0; 
		} else {
			return 0;
		}
	}
}
