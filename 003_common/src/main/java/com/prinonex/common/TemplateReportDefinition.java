/*
 * Holds a template id and its field mappings and converts them to and from a string, using the
 * same prefixed key^^value layout as the table definition. The mappings sit inside one entry as a
 * :~-separated list of TemplateFieldMapping encodings. decode parses the outer entries first and
 * hands the mapping entry to decodeTemplateFields.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to hold template report definition including template ID and fields
 */
public class TemplateReportDefinition implements Serializable, Cloneable
{
   public static final long serialVersionUID = 35012012009L;

   private static final String ENCODE_KEY = ":REPORT_DEFINITION:TEMPALATE";

   private String templateId;

   /**
    * Starts as an empty list, which stays in place when decode finds no mapping entry.
    */
   private List<TemplateFieldMapping> templateFieldMappings = new ArrayList<TemplateFieldMapping>();

   private static final int TEMPLATE_ID = 11;

   private static final int TEMPLATE_FIELDS = 12;

   public String getTemplateId()
   {
      return templateId;
   }

   public void setTemplateId(String templateId)
   {
      this.templateId = templateId;
   }

   public List<TemplateFieldMapping> getTemplateFieldMappings()
   {
      return templateFieldMappings;
   }

   public void setTemplateFieldMappings(List<TemplateFieldMapping> templateFieldMappings)
   {
      this.templateFieldMappings = templateFieldMappings;
   }

   /**
    * Builds a fresh list with one mapping per :~-separated item, each read by
    * TemplateFieldMapping.decode.
    */
   public static List<TemplateFieldMapping> decodeTemplateFields(String templateFields)
   {
      List<TemplateFieldMapping> list = new ArrayList<TemplateFieldMapping>();
      List<?> filterList = Utils.getValueAsList(templateFields, ":~", true);

      for (int i = 0; i < filterList.size(); i++)
      {
         String filter = (String) filterList.get(i);
         TemplateFieldMapping item = new TemplateFieldMapping();
         item.decode(filter);
         list.add(item);
      }
      return list;
   }

   public static String encodeTemplateFields(List<TemplateFieldMapping> fields)
   {
      List<String> list = new ArrayList<String>();

      for (TemplateFieldMapping item : fields)
      {
         list.add(item.encode());
      }

      // A leading :~ is always added, so mappings A>1>X and B>2>Y give :~A>1>X:~B>2>Y.
      return ":~" + Utils.getTokenSeparatedString(list, ":~");
   }

   public String encode()
   {
      List<String> list = new ArrayList<String>();
      list.add(TEMPLATE_ID + "^^" + Utils.getString(this.templateId));
      // The nested mapping list uses :~ rather than ~#, so it stays inside this single entry when
      // the outer string is split.
      list.add(TEMPLATE_FIELDS + "^^" + encodeTemplateFields(getTemplateFieldMappings()));

      return ENCODE_KEY + "~#" + Utils.getTokenSeparatedString(list, "~#");
   }

   public void decode(String reportDefinition)
   {
      if (!Utils.getString(reportDefinition).startsWith(ENCODE_KEY))
         return;

      reportDefinition = reportDefinition.substring(ENCODE_KEY.length());

      List<String[]> tokenList = SMDUtils.decodeTokens(
            reportDefinition, "~#", "^^");

      for (String[] tokens : tokenList)
      {
         int key = Integer.parseInt(tokens[0]);
         String value = tokens[1];

         if (value == null || value.trim().length() == 0)
            continue;

         switch (key)
         {
            case TEMPLATE_ID:
               this.templateId = value;
               break;

            case TEMPLATE_FIELDS:
               // Replaces the whole list rather than adding to it.
               this.templateFieldMappings = decodeTemplateFields(value);
               break;

            default :
               // Ignore.
               break;
         }
      }
   }

   /**
    * The shallow copy shares the mapping list, so changes made to it through the clone also show
    * in the original.
    */
   @Override
   public Object clone() throws CloneNotSupportedException
   {
      return super.clone();
   }
}
