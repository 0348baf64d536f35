/*
 * Pairs a list of merged services with a list of updated services.
 */
package services

import app.consent.model.ConsentService

data class MergedAndUpdatedServicesPair(
  val mergedServices: List<ConsentService>,
  val updatedServices: List<ConsentService>
)
