/*
 * Tests the map generator by running it through picocli with standard output captured, then
 * splitting the written map file into tokens and walking them as a small recursive-descent
 * checker. The fields tokens, next and size hold the state of one parse: tokens is filled from the
 * file, next is the cursor that take advances, and size must be read by takeCoord before takeCells
 * can bound any cell. Before each test, numbered map files are deleted so the generator's naming
 * starts again at 0.
 */
package edu.drarinex.saed2024.assignment2;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import picocli.CommandLine;

public class GeneratorTest
{
    // Constants.
    private static final Pattern TOKEN =
        Pattern.compile("\"[^\"]*\"|!\\{[^}]*\\}|[{}(),]|[^\\s{}(),\"]+");

    // Fields.
    private List<String> tokens;
    /**
     * Index of the next unread token; take advances it, while takeCells only peeks at it.
     */
    private int next;
    /**
     * Map size read from the file; takeCells compares every cell against it, so it must be
     * assigned before the first takeCells call.
     */
    private Coord<Integer> size;

    /**
     * Starts each test from a folder with no map files.
     */
    @BeforeEach
    public void removeMaps() throws IOException
    {
        // Deletes testinput-0, testinput-1 and so on in turn, stopping at the first number with no
        // file.
        int i = 0;
        while(Files.deleteIfExists(map(i++)))
        {
        }
    }

    /**
     * Names the i-th map file.
     */
    private static Path map(int i)
    {
        // A relative path, so it resolves against the working directory; map(2) is
        // testinput-2.utf8.map.
        return Path.of(String.format("testinput-%d.utf8.map", i));
    }

    /**
     * Runs the generator as main does, and returns what it printed.
     */
    private static String run(String... args)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The autoflushing stream writes into the byte buffer, so everything the generator prints
        // lands in printed.
        System.setOut(new PrintStream(printed, true));
        try
        {
            // The exit code is asserted inside try, so a failed assertion still reaches the
            // finally block and restores System.out.
            assertEquals(0, new CommandLine(new Generator()).execute(args));
        }
        finally
        {
            System.setOut(out);
        }
        return printed.toString();
    }

    /**
     * Takes the next token, checking it against an expected one where given.
     */
    private String take(String expected)
    {
        // next is incremented before the message is built, so the message counts from 1: a
        // mismatch at tokens.get(0) reports "token 1".
        String token = tokens.get(next++);
        if(expected != null)
            assertEquals(expected, token, "token " + next);
        return token;
    }

    /**
     * Takes a coordinate, "(a,b)".
     */
    private Coord<Integer> takeCoord()
    {
        take("(");
        // A non-numeric token makes parseInt throw, which fails the test.
        int a = Integer.parseInt(take(null));
        take(",");
        int b = Integer.parseInt(take(null));
        take(")");
        return new Coord<Integer>(a, b);
    }

    /**
     * Takes a list of cells inside the map, separated by commas, into a set.
     */
    private void takeCells(Set<Coord<Integer>> cells)
    {
        Coord<Integer> cell = takeCoord();
        // Cells are counted from 0: with size (3,2), cell (2,1) passes and (3,0) fails.
        assertTrue(cell.getA() < size.getA() && cell.getB() < size.getB(),
            cell + " outside " + size);
        cells.add(cell);
        // A comma after a cell means another cell follows; the method recurses once per extra
        // cell.
        if(tokens.get(next).equals(","))
        {
            take(",");
            takeCells(cells);
        }
    }

    /**
     * A seeded run writes testinput-0 with a size, start, goal and every kind of declaration.
     */
    @Test
    public void writesAWellFormedMap() throws IOException
    {
        // Seed 7 is passed with -r; the file is testinput-0 because removeMaps cleared the folder.
        assertEquals("Auto-generated testinput-0.utf8.map.\n", run("-r", "7"));
        // The pattern keeps quoted strings, !{...} blocks, single punctuation marks and runs of
        // other non-space characters, and drops whitespace.
        tokens = TOKEN.matcher(Files.readString(map(0))).results().map(MatchResult::group).toList();

        take("size");
        size = takeCoord();
        assertTrue(size.getA() >= 1 && size.getA() <= 20 && size.getB() >= 1 && size.getB() <= 20,
            size.toString());
        take("start");
        // Start and goal cells go into throwaway sets; they are only checked to lie inside the
        // map.
        takeCells(new HashSet<Coord<Integer>>());
        take("goal");
        takeCells(new HashSet<Coord<Integer>>());

        Set<String> items = new HashSet<String>();
        Set<String> required = new HashSet<String>();
        Set<Coord<Integer>> itemCells = new HashSet<Coord<Integer>>();
        Set<Coord<Integer>> obstacleCells = new HashSet<Coord<Integer>>();
        Set<String> kinds = new HashSet<String>();
        while(next < tokens.size())
        {
            String kind = take(null);
            kinds.add(kind);
            switch(kind)
            {
                case "item" ->
                {
                    // add returns false for a repeated item name, so duplicate items fail.
                    assertTrue(items.add(take(null)));
                    take("{");
                    take("at");
                    takeCells(itemCells);
                    take("message");
                    // The pattern takes a whole quoted string as one token, so the message is a
                    // single token starting with a quote.
                    assertTrue(take(null).startsWith("\""));
                    take("}");
                }
                case "obstacle" ->
                {
                    take("{");
                    take("at");
                    takeCells(obstacleCells);
                    take("requires");
                    // Names are read up to the closing brace, skipping commas; that brace closes
                    // the obstacle block, so no separate take("}") follows.
                    for(String name = take(null); !name.equals("}"); name = take(null))
                    {
                        if(!name.equals(","))
                            required.add(name);
                    }
                }
                // The plugin name needs at least two letter-only parts joined by dots, e.g. "a.b".
                case "plugin" -> assertTrue(take(null).matches("[a-zA-Z]+(\\.[a-zA-Z]+)+"));
                case "script" -> assertTrue(take(null).startsWith("!{"));
                default -> throw new AssertionError("unexpected " + kind);
            }
        }
        // Each of the four kinds must appear at least once.
        assertEquals(Set.of("item", "obstacle", "plugin", "script"), kinds);
        // Every name an obstacle requires must be declared as an item.
        assertTrue(items.containsAll(required), required.toString());
        // After the intersection, an empty set means no cell holds both an item and an obstacle.
        itemCells.retainAll(obstacleCells);
        assertEquals(Set.of(), itemCells);
    }

    /**
     * Each run takes the next free name; the same seed repeats the file, another does not.
     */
    @Test
    public void eachRunTakesTheNextNameAndASeedRepeatsTheFile() throws IOException
    {
        run("-r", "7");
        // testinput-0 already exists, so the second run writes testinput-1.
        assertEquals("Auto-generated testinput-1.utf8.map.\n", run("-r", "7"));
        run("-r", "8");
        byte[] first = Files.readAllBytes(map(0));
        // The two runs with seed 7 must give identical bytes, and the run with seed 8 must give
        // different ones.
        assertArrayEquals(first, Files.readAllBytes(map(1)));
        assertFalse(Arrays.equals(first, Files.readAllBytes(map(2))));
    }

    /**
     * Prints the version, and refuses a seed that is not a number.
     */
    @Test
    public void printsTheVersionAndRefusesASeedThatIsNotANumber()
    {
        assertEquals("generate 1.1.20241002\n", run("--version"));

        StringWriter err = new StringWriter();
        CommandLine commandLine = new CommandLine(new Generator());
        commandLine.setErr(new PrintWriter(err));
        // Picocli returns 2 for the bad seed and writes its message to the supplied writer; no map
        // file is written.
        assertEquals(2, commandLine.execute("-r", "abc"));
        assertTrue(err.toString().contains("'abc' is not a long"), err.toString());
        assertFalse(Files.exists(map(0)));
    }
}
