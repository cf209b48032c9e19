/*
 * Groups a vehicle telemetry snapshot into four nested holders: last trip, general data with fuel,
 * service review, and tire pressures. Each holder is created when the summary is created, so a
 * chain like getLastTrip().setDistance(...) works on a fresh object. Nearly every value is stored
 * as text exactly as supplied, so units and formats come from whoever fills it in. Fuel level is
 * the only number. The toString methods nest, so printing the summary prints every part.
 */
package br.org.mivofen.app.gearsync.model;

public class GearTelemetrySummaryBO {
    /**
     * The four parts are initialized eagerly so readers need no null checks unless a setter later
     * replaces a part with null.
     */
    private LastTrip lastTrip = new LastTrip();
    private GeneralData generalData = new GeneralData();
    private Review review = new Review();
    private TiresPressure tiresPressure = new TiresPressure();

    public LastTrip getLastTrip() {
        return lastTrip;
    }

    /**
     * These setters replace a whole part; passing null makes later chained calls on that getter
     * throw NullPointerException.
     */
    public void setLastTrip(LastTrip lastTrip) {
        this.lastTrip = lastTrip;
    }

    public GeneralData getGeneralData() {
        return generalData;
    }

    public void setGeneralData(GeneralData generalData) {
        this.generalData = generalData;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public TiresPressure getTiresPressure() {
        return tiresPressure;
    }

    public void setTiresPressure(TiresPressure tiresPressure) {
        this.tiresPressure = tiresPressure;
    }

    @Override
    public String toString() {
        // Delegates to each part's toString, so a part set to null prints as "null" instead of
        // failing.
        return "GearTelemetrySummaryBO{" +
                "lastTrip=" + lastTrip +
                ", generalData=" + generalData +
                ", review=" + review +
                ", tiresPressure=" + tiresPressure +
                '}';
    }

    /**
     * Every field starts as an empty string, so an unfilled trip returns "" from its getters and
     * prints as '' rather than null.
     */
    public static class LastTrip {
        /**
         * Start and end dates are plain text; nothing parses them or checks that the end follows
         * the start.
         */
        private String startDate = "";
        private String endDate = "";

        private String distance = "";
        private String duration = "";
        private String averageFuelConsumption = "";

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getAverageFuelConsumption() {
            return averageFuelConsumption;
        }

        public void setAverageFuelConsumption(String averageFuelConsumption) {
            this.averageFuelConsumption = averageFuelConsumption;
        }

        /**
         * Quotes each value, so empty fields show as '' and are visible in logs.
         */
        @Override
        public String toString() {
            return "LastTrip{" +
                    "startDate='" + startDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    ", distance='" + distance + '\'' +
                    ", duration='" + duration + '\'' +
                    ", averageFuelConsumption='" + averageFuelConsumption + '\'' +
                    '}';
        }
    }

    /**
     * Fuel is created eagerly, but the odometer starts null, unlike the empty-string defaults in
     * LastTrip and Review.
     */
    public static class GeneralData {
        private Fuel fuel = new Fuel();
        private String odometer;

        public Fuel getFuel() {
            return fuel;
        }

        public void setFuel(Fuel fuel) {
            this.fuel = fuel;
        }

        public String getOdometer() {
            return odometer;
        }

        public void setOdometer(String odometer) {
            this.odometer = odometer;
        }

        @Override
        public String toString() {
            // Fuel declares no toString, so it appears here in Object's default
            // class-name-and-hash form instead of its level and state.
            return "GeneralData{" +
                    "fuel=" + fuel +
                    ", odometer='" + odometer + '\'' +
                    '}';
        }
    }

    /**
     * The level is an int defaulting to 0 and the state text defaults to null; the setter accepts
     * any int without a range check.
     */
    public static class Fuel {
        private int level;
        private String state;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }

    /**
     * All seven fields start as empty strings. Distances, the review date and status texts are
     * stored as given, with no parsing.
     */
    public static class Review {
        private String nextAlignmentDistance = "";
        private String nextCarReviewDistance = "";
        private String nextCarReviewDate = "";
        private String nextOilChangeDistance = "";
        private String alignmentStatus = "";
        private String oilChangeStatus = "";
        private String carReviewStatus = "";

        public String getNextAlignmentDistance() {
            return nextAlignmentDistance;
        }

        public void setNextAlignmentDistance(String nextAlignmentDistance) {
            this.nextAlignmentDistance = nextAlignmentDistance;
        }

        public String getNextCarReviewDistance() {
            return nextCarReviewDistance;
        }

        public void setNextCarReviewDistance(String nextCarReviewDistance) {
            this.nextCarReviewDistance = nextCarReviewDistance;
        }

        public String getNextCarReviewDate() {
            return nextCarReviewDate;
        }

        public void setNextCarReviewDate(String nextCarReviewDate) {
            this.nextCarReviewDate = nextCarReviewDate;
        }

        public String getNextOilChangeDistance() {
            return nextOilChangeDistance;
        }

        public void setNextOilChangeDistance(String nextOilChangeDistance) {
            this.nextOilChangeDistance = nextOilChangeDistance;
        }

        public String getAlignmentStatus() {
            return alignmentStatus;
        }

        public void setAlignmentStatus(String alignmentStatus) {
            this.alignmentStatus = alignmentStatus;
        }

        public String getOilChangeStatus() {
            return oilChangeStatus;
        }

        public void setOilChangeStatus(String oilChangeStatus) {
            this.oilChangeStatus = oilChangeStatus;
        }

        public String getCarReviewStatus() {
            return carReviewStatus;
        }

        public void setCarReviewStatus(String carReviewStatus) {
            this.carReviewStatus = carReviewStatus;
        }

        @Override
        public String toString() {
            return "Review{" +
                    "nextAlignmentDistance='" + nextAlignmentDistance + '\'' +
                    ", nextCarReviewDistance='" + nextCarReviewDistance + '\'' +
                    ", nextCarReviewDate='" + nextCarReviewDate + '\'' +
                    ", nextOilChangeDistance='" + nextOilChangeDistance + '\'' +
                    ", alignmentStatus='" + alignmentStatus + '\'' +
                    ", oilChangeStatus='" + oilChangeStatus + '\'' +
                    ", carReviewStatus='" + carReviewStatus + '\'' +
                    '}';
        }
    }

    /**
     * The four wheel readings default to null, so an unset wheel prints as rightFront='null' in
     * toString.
     */
    public static class TiresPressure {
        private String rightFront;
        private String leftFront;
        private String rightRear;
        private String leftRear;

        public String getRightFront() {
            return rightFront;
        }

        public void setRightFront(String rightFront) {
            this.rightFront = rightFront;
        }

        public String getLeftFront() {
            return leftFront;
        }

        public void setLeftFront(String leftFront) {
            this.leftFront = leftFront;
        }

        public String getRightRear() {
            return rightRear;
        }

        public void setRightRear(String rightRear) {
            this.rightRear = rightRear;
        }

        public String getLeftRear() {
            return leftRear;
        }

        public void setLeftRear(String leftRear) {
            this.leftRear = leftRear;
        }

        @Override
        public String toString() {
            return "TiresPressure{" +
                    "rightFront='" + rightFront + '\'' +
                    ", leftFront='" + leftFront + '\'' +
                    ", rightRear='" + rightRear + '\'' +
                    ", leftRear='" + leftRear + '\'' +
                    '}';
        }
    }
}
