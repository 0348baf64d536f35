/*
 * Read-only view of a log record. It extends LogRecordData, re-declares its getters and adds
 * getEventName. Both timestamps are epoch nanoseconds, and getBody is marked deprecated here.
 */
package app.logs;

import attributes.Attributes;

import severity.Severity;

import trace.SpanContext;

import scope.InstrumentationScopeInfo;

import logdata.Body;
import logdata.LogRecordData;

public interface LogRecord extends LogRecordData {
  @Override
  @Deprecated
  Body getBody();

  String getEventName();

  @Override
  Attributes getAttributes();

  @Override
  long getObservedTimestampEpochNanos();

  /**
   * Reports the total attribute count, which can differ from the size of getAttributes.
   */
  @Override
  int getTotalAttributeCount();

  @Override
  Severity getSeverity();

  @Override
  String getSeverityText();

  @Override
  resource.Resource getResource();

  @Override
  SpanContext getSpanContext();

  @Override
  InstrumentationScopeInfo getInstrumentationScopeInfo();

  @Override
  long getTimestampEpochNanos();
}
