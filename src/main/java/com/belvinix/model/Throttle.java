/*
 * Closed family of throttle variants. Interval and Skip each carry one int and compare by it,
 * while Immediate and Never are single shared instances created in static initializers. The base
 * class's no-argument constructor is private, so each nested class reaches it through the public
 * constructor that takes a DefaultConstructorMarker. They always pass null, since that constructor
 * never reads the marker.
 */
package com.belvinix.model;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Throttle
{
    private Throttle ()
    {}

    // Constructor the subclasses go through.
    public Throttle (DefaultConstructorMarker marker)
    {
        this ();
    }

    public static final class Interval extends Throttle
    {
        private final int interval;

        public Interval (int interval)
        {
            // Casting null selects the marker overload over any other constructor; the null value
            // itself is never used.
            super ((DefaultConstructorMarker) null);
            this.interval = interval;
        }

        public final int getInterval ()
        {
            return this.interval;
        }

        @Override
        public boolean equals (Object o)
        {
            if (this != o)
            {
                if (o instanceof Throttle.Interval)
                {
                    Throttle.Interval that = (Throttle.Interval) o;
                    // Only the interval value is compared, and the instanceof check means an
                    // Interval never equals a Skip holding the same number.
                    if (this.interval == that.interval)
                    {
                        return true;
                    }
                }

                return false;
            }
            else
            {
                return true;
            }
        }

        @Override
        public int hashCode ()
        {
            // The interval itself is the hash, which keeps equal intervals hashing alike; for
            // example, Interval(5) hashes to 5.
            return this.interval;
        }

        @Override
        public String toString ()
        {
            return "Interval(interval=" + this.interval + ")";
        }
    }

    public static final class Skip extends Throttle
    {
        private final int flags;

        public Skip (int flags)
        {
            super ((DefaultConstructorMarker) null);
            this.flags = flags;
        }

        public final int getFlags ()
        {
            return this.flags;
        }

        @Override
        public boolean equals (Object o)
        {
            if (this != o)
            {
                if (o instanceof Throttle.Skip)
                {
                    Throttle.Skip that = (Throttle.Skip) o;
                    // Only the flags value is compared; a Skip and an Interval holding the same
                    // number are never equal.
                    if (this.flags == that.flags)
                    {
                        return true;
                    }
                }

                return false;
            }
            else
            {
                return true;
            }
        }

        @Override
        public int hashCode ()
        {
            return this.flags;
        }

        @Override
        public String toString ()
        {
            return "Skip(flags=" + this.flags + ")";
        }
    }

    public static final class Immediate extends Throttle
    {
        /**
         * Immediate has no equals override, so comparisons fall back to identity, which works
         * because this is the only instance the private constructor ever makes.
         */
        public static final Throttle.Immediate instance;

        private Immediate ()
        {
            super ((DefaultConstructorMarker) null);
        }

        /**
         * Runs once, when the class is initialized, so instance is set before any code can read
         * it.
         */
        static
        {
            Throttle.Immediate immediate = new Throttle.Immediate ();
            instance = immediate;
        }
    }

    public static final class Never extends Throttle
    {
        /**
         * Like Immediate, Never relies on identity comparison with this single instance created in
         * the static block below.
         */
        public static final Throttle.Never instance;

        private Never ()
        {
            super ((DefaultConstructorMarker) null);
        }

        static
        {
            Throttle.Never never = new Throttle.Never ();
            instance = never;
        }
    }
}
