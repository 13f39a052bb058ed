package de.galvetix.okm.db.xml;

/**
 * Names the issue meta parsing in logs; each app parses its contents list with its own handler
 * (HornbachIssueMetaXmlHandler).
 */
public class IssueMetaXmlHandler {
}
