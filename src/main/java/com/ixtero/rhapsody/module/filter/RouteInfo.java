package com.ixtero.rhapsody.module.filter;

import org.apache.log4j.Logger;

/** Information for a Route.
 *
 */
public interface RouteInfo
{
   /** Route number.
    *
    * @return the id
    */
   public int getId();

   /** Returns the name for the route.
    *
    * @return the name
    */
   public String getName();

   /** Returns the logger to use.
    *
    * @return the logger
    */
   public Logger getLogger();
}
