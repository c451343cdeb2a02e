/*
 * Wraps a ReportTreatment as a report item of type 90. The treatment is added to the inherited
 * equality and hash code, and its name serves as the display text.
 */
package com.prinonex.common;

import java.io.Serializable;

/**
 * Class to define a report item.
 */
public class TreatmentReportItem extends ReportItem implements Serializable, Cloneable
{
   private static final long serialVersionUID = 2571725762065325586L;

   private ReportTreatment treatment;


   public TreatmentReportItem()
   {
      setType(90);
   }

   public TreatmentReportItem(ReportTreatment treatment)
   {
      this.treatment = treatment;
      setType(90);
   }

   public ReportTreatment getTreatment()
   {
      return treatment;
   }

   public void setTreatment(ReportTreatment treatment)
   {
      this.treatment = treatment;
   }

   @Override
   public int hashCode()
   {
      final int prime = 31;
      // Starts from the inherited hash, so items that are equal under equals also hash alike.
      int result = super.hashCode();
      result = prime * result + ((treatment == null) ? 0 : treatment.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      // Inherited fields are compared first; only then are the class and the treatment checked,
      // with two null treatments counting as equal.
      if (!super.equals(obj))
         return false;
      if (getClass() != obj.getClass())
         return false;
      TreatmentReportItem other = (TreatmentReportItem) obj;
      if (treatment == null)
      {
         if (other.treatment != null)
            return false;
      }
      else if (!treatment.equals(other.treatment))
         return false;
      return true;
   }

   @Override
   public String toString()
   {
      // Requires a treatment to be set; with none, this call throws NullPointerException.
      return treatment.getTreatmentName();
   }
}
