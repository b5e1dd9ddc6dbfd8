/*
 * Tests Rand through one instance seeded with 1, so every run draws the same values. JUnit makes a
 * new test instance for each method by default, so each test starts with no values handed out.
 */
package edu.drarinex.saed2024.assignment2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class RandTest
{
    // Fields.
    private Rand rand =
        new Rand(1);

    /**
     * nonRepeating hands out each value once, then nothing.
     */
    @Test
    public void nonRepeatingHandsOutEachValueOnceThenNothing()
    {
        Set<Integer> values = new HashSet<Integer>();
        for(int i = 0; i < 5; i++)
        {
            // Only 0 to 4 can come out, so five calls must hand out each value exactly once;
            // orElseThrow fails if 100 tries find no new value.
            assertTrue(values.add(rand.nonRepeating(() -> rand.randomInt(5)).orElseThrow()));
        }
        // All five values are now handed out, so all 100 tries repeat and the result is empty.
        assertEquals(Optional.empty(), rand.nonRepeating(() -> rand.randomInt(5)));
    }

    /**
     * Random integers and cells reach both bounds and stay inside them.
     */
    @Test
    public void randomValuesReachBothBoundsAndStayInside()
    {
        Set<Integer> ints = new HashSet<Integer>();
        Set<Coord<Integer>> cells = new HashSet<Coord<Integer>>();
        for(int i = 0; i < 1000; i++)
        {
            // range(1,3) gives 1 + randomInt(3), i.e. 1 to 3; 1000 draws make missing a bound very
            // unlikely.
            ints.add(rand.randomInt(Rand.range(1, 3)));
            // Size (3,2) gives a in 0 to 2 and b in 0 to 1, which is six cells.
            cells.add(rand.randomIntCoord(new Coord<Integer>(3, 2)));
        }
        assertEquals(Set.of(1, 2, 3), ints);
        assertEquals(Set.of(
            new Coord<Integer>(0, 0), new Coord<Integer>(1, 0), new Coord<Integer>(2, 0),
            new Coord<Integer>(0, 1), new Coord<Integer>(1, 1), new Coord<Integer>(2, 1)), cells);
    }
}
