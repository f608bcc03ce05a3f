/*
 * Fills a text template by replacing every literal "{{placeholder}}" with a value; LITERAL mode
 * keeps braces from acting as regex syntax, and quoteReplacement keeps "$" and "\" in the value as
 * they are.
 */
package com.zopim.ui.chat;

import java.util.regex.Matcher;
import kotlin.text.RegexOption;

public final class TemplateUtils {
  private static final Substitution createSubstitution(String placeholder, String value) {
    return new Substitution(placeholder, value);
  }

  private static final String renderTemplate(String template, Substitution substitution) {
    return new kotlin.text.Regex("{{" + substitution.getPlaceholder() + "}}", RegexOption.LITERAL).replace(template, Matcher.quoteReplacement(substitution.getValue()));
  }

  /**
   * Example: render("Hi {{name}}", substitution("name", "$5")) returns "Hi $5".
   */
  public static final String render(String template, Substitution substitution) {
    return renderTemplate(template, substitution);
  }

  public static final Substitution substitution(String placeholder, String value) {
    return createSubstitution(placeholder, value);
  }
}
