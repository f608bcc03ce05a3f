package com.zopim.ui.chat;

import java.util.regex.Matcher;
import kotlin.text.RegexOption;

/**
 * Replaces every literal {{placeholder}} in a string with a value, with no regex meaning in the
 * placeholder text.
 */
public final class TemplateUtils {
  private static final Substitution createSubstitution(String str, String str2) {
    return new Substitution(str, str2);
  }

  private static final String renderTemplate(String str, Substitution substitution) {
    // LITERAL keeps braces and other pattern characters in the placeholder from being read as
    // regex syntax.
    kotlin.text.Regex regularExpression = new kotlin.text.Regex("{{" + substitution.getPlaceholder() + "}}", RegexOption.LITERAL);
    return regularExpression.replace(str, Matcher.quoteReplacement(substitution.getValue()));
  }

  public static final String render(String str, Substitution substitution) {
    return renderTemplate(str, substitution);
  }

  public static final Substitution substitution(String str, String str2) {
    return createSubstitution(str, str2);
  }
}
