/*
 * Persists a template kind that reports no fields. It is stored with discriminator TEMP in the
 * ReportTemplate entity hierarchy and cached read-write in the SMD region.
 */
package com.prinonex.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A class used for temporary templates.
 */
@Entity
@DiscriminatorValue("TEMP")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "SMD")
public class TemporaryTemplate extends ReportTemplate implements Serializable
{
   private static final long serialVersionUID = 6757683454697781608L;

   /**
    * Returns a new empty list on each call, for any user.
    */
   @Override
   public List<String> getFields()
   {
      return new ArrayList<String>();
   }
   
   @Override
   public List<String> getFields(String user)
   {
      return new ArrayList<String>();
   }
}
