package com.norrolix.common.gui.text.highlight.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.junit.Test;

public class DefaultPairMatcherTest {

    /** Brackets pair across nesting, skipping those in strings and comments; quotes pair with '' inside. */
    @Test
    public void matchesBracketsAndQuotesOutsideStringsAndComments() {
        String sql = "f(a, ')', (b) /* ) */) || 'it''s'";
        Document doc = new Document(sql);
        DefaultPairMatcher matcher = new DefaultPairMatcher(SQLMatchingPairs.getInstance());

        IRegion r = matcher.match(doc, 2); // caret after "f("
        assertEquals(1, r.getOffset());
        assertEquals(sql.indexOf(") ||"), r.getOffset() + r.getLength() - 1);
        assertEquals(ICharacterPairMatcher.LEFT, matcher.getAnchor());

        r = matcher.match(doc, sql.length()); // caret after the closing quote
        assertEquals(sql.indexOf("'it"), r.getOffset());
        assertEquals(ICharacterPairMatcher.RIGHT, matcher.getAnchor());

        assertNull(matcher.match(doc, sql.indexOf("')'") + 2)); // ")" inside a string
        assertNull(matcher.match(doc, sql.indexOf("''s") + 1)); // an escaped quote
    }
}
