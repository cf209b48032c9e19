/*
 * TelemetryBO holds one vehicle telemetry snapshot, split into five nested sections: data origin,
 * last trip, fuel and odometer, maintenance review, and tire pressure. The constructor builds
 * every section with default values, so a new instance has no null section until a setter is given
 * null. Getters return the stored section objects themselves, so changes made through a returned
 * section show up in this snapshot. Three source-retention annotation types supply the String
 * constants used as status values by the nested classes. toString builds its text by calling each
 * section's own toString.
 */
package br.org.mivofen.app.gearsync.model;

import br.org.mivofen.app.gearsync.service.handler.impl.TelemetryOffsetPeriod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Model object for the Telemetry response.
 *
 */
public class TelemetryBO {

	/**
	 * Records when the snapshot was taken and where its data came from, using the
	 * TelemetryDataSource constants.
	 */
	private DataInfo dataInfo;
	private LastTrip lastTrip;
	private GeneralData generalData;
	private Review review;
    private TiresPressure tiresPressure;
	
	/**
	 * Filling every section here lets callers chain calls such as getGeneralData().getFuel() on a
	 * new instance without null checks.
	 */
	public TelemetryBO() {
		this.dataInfo = new DataInfo();
		this.lastTrip = new LastTrip();
		this.generalData = new GeneralData();
		this.review = new Review();
		this.tiresPressure = new TiresPressure();
	}
	
	/**
	 * Returns the live DataInfo instance, not a copy, so setting fields on it changes this
	 * snapshot.
	 */
	public DataInfo getDataInfo() {
		return dataInfo;
	}

	/**
	 * Stores the given reference as it is; passing null makes later chained getter calls fail and
	 * makes toString print "null" for this section.
	 */
	public void setDataInfo(DataInfo dataInfo) {
		this.dataInfo = dataInfo;
	}

	public LastTrip getLastTrip() {
		return lastTrip;
	}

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
		// String concatenation turns a null section into the text "null" rather than throwing, so
		// this stays usable after a setter has been given null.
		return "TelemetryBO{" +
                "dataInfo=" + dataInfo +
                ", lastTrip=" + lastTrip +
                ", generalData=" + generalData +
				", review=" + review +
                ", tiresPressure=" + tiresPressure +
                '}';
	}

    /**
     * Because retention is SOURCE, these annotations are dropped at compile time and nothing
     * checks them at runtime. The annotated String fields accept any value, and the constants are
     * ordinary compile-time String constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TelemetryDataSource {
        String CURRENT_FROM_SYNC = "CURRENT_FROM_SYNC";
        String LAST_SAVED = "LAST_SAVED";
        String UNDEFINED = "UNDEFINED";
    }

    /**
     * Status values shared by Fuel.state, all four TiresPressure positions, and the three car
     * review status fields of Review.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComponentVolumeStatus {
        String LOW = "LOW";
        String NORMAL = "NORMAL";
        String ALERT = "ALERT";
        String FAULT = "FAULT";
        String UNKNOWN = "UNKNOWN";
        String NOT_SUPPORTED = "NOT_SUPPORTED";

    }

    /**
     * Status values for the alignment and oil change fields of Review.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ComponentReviewStatus {
        String STATUS_LOW = "STATUS_LOW";
        String STATUS_MEDIUM = "STATUS_MEDIUM";
        String STATUS_HIGH = "STATUS_HIGH";
    }

    public static class DataInfo {
        private String lastUpdate;
        @TelemetryDataSource
        private String dataSource;


        /**
         * Until a setter runs, lastUpdate is an empty string and dataSource is UNDEFINED, which
         * tells callers that no telemetry has been stored yet.
         */
        public DataInfo() {
            this.lastUpdate = "";
            this.dataSource = TelemetryBO.TelemetryDataSource.UNDEFINED;
        }

        public String getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(String lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        @TelemetryDataSource
        public String getDataSource() {
            return dataSource;
        }

        /**
         * The annotation on the parameter only documents the expected values; any String,
         * including null, is stored as given.
         */
        public void setDataSource(@TelemetryDataSource String dataSource) {
            this.dataSource = dataSource;
        }

        @Override
        public String toString() {
            return "DataInfo{" +
                    "lastUpdate='" + lastUpdate + '\'' +
                    ", dataSource='" + dataSource + '\'' +
                    '}';
        }
    }

	/**
	 * Figures for the most recent trip, with start and end dates and duration held as long values.
	 */
	public static class LastTrip {
		private long startDate;
		private long endDate;
		private int distance;
		private long duration;
		private float averageFuelConsumption;
		
		/**
		 * Every field starts at -1 so that "no trip recorded" can be told apart from real
		 * readings. Consumers must check for -1, or -1f for averageFuelConsumption, before using
		 * or displaying a value.
		 */
		public LastTrip() {
			this.startDate = -1;
			this.endDate = -1;
			this.distance = -1;
			this.duration = -1;
			this.averageFuelConsumption = -1f;
		}
		
		public long getStartDate() {
			return startDate;
		}
		
		public void setStartDate(long startDate) {
			this.startDate = startDate;
		}
		
		public long getEndDate() {
			return endDate;
		}
		
		public void setEndDate(long endDate) {
			this.endDate = endDate;
		}
		
		public int getDistance() {
			return distance;
		}
		
		public void setDistance(int distance) {
			this.distance = distance;
		}
		
		public long getDuration() {
			return duration;
		}
		
		public void setDuration(long duration) {
			this.duration = duration;
		}
		
		public float getAverageFuelConsumption() {
			return averageFuelConsumption;
		}
		
		public void setAverageFuelConsumption(float averageFuelConsumption) {
			this.averageFuelConsumption = averageFuelConsumption;
		}


		@Override
		public String toString() {
			return "LastTrip{" +
					"startDate=" + startDate +
					", endDate=" + endDate +
					", distance=" + distance +
					", duration=" + duration +
					", averageFuelConsumption=" + averageFuelConsumption +
					'}';
		}
	}
	
	/**
	 * Groups the fuel reading with the odometer value.
	 */
	public static class GeneralData {
		private Fuel fuel;
		private int odometer;
		
		/**
		 * odometer is not set here and so keeps Java's default of 0, which looks the same as a
		 * real zero reading. fuel is created eagerly, so getFuel never returns null until setFuel
		 * is given null.
		 */
		public GeneralData() {
			this.fuel = new Fuel();
		}
		
		public Fuel getFuel() {
			return fuel;
		}
		
		public void setFuel(Fuel fuel) {
			this.fuel = fuel;
		}
		
		public int getOdometer() {
			return odometer;
		}
		
		public void setOdometer(int odometer) {
			this.odometer = odometer;
		}

		@Override
		public String toString() {
			return "GeneralData{" +
					"fuel=" + fuel +
					", odometer='" + odometer + '\'' +
					'}';
		}
	}

	public static class Fuel {
		private int level;
		private String state;
		
		/**
		 * A new Fuel reports level 0 with state ALERT, so an unread fuel section shows as an alert
		 * rather than as unknown.
		 */
		public Fuel() {
			this.level = 0;
			this.state = ComponentVolumeStatus.ALERT;
		}
		
		public int getLevel() {
			return level;
		}
		
		public void setLevel(int level) {
			this.level = level;
		}

		public String getState() {
			return state;
		}

		/**
		 * Unlike the Review status setters, this one carries no annotation, but callers still pass
		 * ComponentVolumeStatus values such as the ALERT default.
		 */
		public void setState(String state) {
			this.state = state;
		}

		@Override
		public String toString() {
			return "Fuel{" +
					"level=" + level +
					", state='" + state + '\'' +
					'}';
		}
	}

    /**
     * Holds one ComponentVolumeStatus string for each wheel position.
     */
    public static class TiresPressure {
        private String rightFront;
        private String leftFront;
        private String rightRear;
        private String leftRear;

        /**
         * All four positions start as NOT_SUPPORTED and stay that way for any tire that no setter
         * updates.
         */
        public TiresPressure() {
            this.rightFront = ComponentVolumeStatus.NOT_SUPPORTED;
            this.leftFront = ComponentVolumeStatus.NOT_SUPPORTED;
            this.rightRear = ComponentVolumeStatus.NOT_SUPPORTED;
            this.leftRear = ComponentVolumeStatus.NOT_SUPPORTED;
        }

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


    /**
     * Maintenance review data. Each of alignment, oil change and car review has a next distance or
     * date, a status string and a float progress value.
     */
    public static class Review {
        /**
         * The int distance fields and carReviewPeriod are set or defaulted only as shown; the
         * distances keep Java's default of 0 when never set.
         */
        private int nextAlignmentDistance;
        private int nextCarReviewDistance;
        private String nextCarReviewDate;
        private int carReviewPeriod;
        private int nextOilChangeDistance;

        /**
         * alignmentStatus and oilChangeStatus take ComponentReviewStatus values, while the three
         * car review statuses below take ComponentVolumeStatus values.
         */
        @ComponentReviewStatus
        private String alignmentStatus;
        @ComponentReviewStatus
        private String oilChangeStatus;
        @ComponentVolumeStatus
        private String carReviewDistanceStatus;
        @ComponentVolumeStatus
        private String carReviewDateStatus;
        @ComponentVolumeStatus
        private String carReviewStatus;

        /**
         * The progress fields start at 0.0f until their setters are called.
         */
        private float alignmentProgress;
        private float oilChangeProgress;
        private float carReviewDistanceProgress;
        private float carReviewDateProgress;
        private float carReviewProgress;


		/**
		 * Status strings start empty, which matches none of their annotation constants, so a
		 * status that was never computed can be told apart from any real one. carReviewPeriod
		 * defaults to the MONTHS_12 constant of TelemetryOffsetPeriod.
		 */
		public Review() {
			this.nextCarReviewDate = "";
            this.carReviewPeriod = TelemetryOffsetPeriod.MONTHS_12;
            this.alignmentStatus = "";
            this.oilChangeStatus = "";
            this.carReviewDistanceStatus = "";
            this.carReviewDateStatus = "";
            this.carReviewStatus = "";


		}
		
		public int getNextAlignmentDistance() {
			return nextAlignmentDistance;
		}

		public void setNextAlignmentDistance(int nextAlignmentDistance) {
			this.nextAlignmentDistance = nextAlignmentDistance;
		}
		
		public int getNextCarReviewDistance() {
			return nextCarReviewDistance;
		}
		
		public void setNextCarReviewDistance(int nextCarReviewDistance) {
			this.nextCarReviewDistance = nextCarReviewDistance;
		}
		
		public String getNextCarReviewDate() {
			return nextCarReviewDate;
		}

		public void setNextCarReviewDate(String nextCarReviewDate) {
			this.nextCarReviewDate = nextCarReviewDate;
		}
		
		public int getNextOilChangeDistance() {
			return nextOilChangeDistance;
		}
		
		public void setNextOilChangeDistance(int nextOilChangeDistance) {
			this.nextOilChangeDistance = nextOilChangeDistance;
		}
		
		/**
		 * Holds an int matching the TelemetryOffsetPeriod constant used as its default.
		 */
		public int getCarReviewPeriod() {
			return carReviewPeriod;
		}
		
		public void setCarReviewPeriod(int carReviewPeriod) {
			this.carReviewPeriod = carReviewPeriod;
		}

		@ComponentReviewStatus
		public String getAlignmentStatus() {
			return alignmentStatus;
		}

		public void setAlignmentStatus(@ComponentReviewStatus String alignmentStatus) {
			this.alignmentStatus = alignmentStatus;
		}

		@ComponentReviewStatus
		public String getOilChangeStatus() {
			return oilChangeStatus;
		}

		public void setOilChangeStatus(@ComponentReviewStatus String oilChangeStatus) {
			this.oilChangeStatus = oilChangeStatus;
		}

		@ComponentVolumeStatus
		public String getCarReviewDistanceStatus() {
			return carReviewDistanceStatus;
		}

		public void setCarReviewDistanceStatus(@ComponentVolumeStatus String carReviewDistanceStatus) {
			this.carReviewDistanceStatus = carReviewDistanceStatus;
		}

		@ComponentVolumeStatus
		public String getCarReviewDateStatus() {
			return carReviewDateStatus;
		}

		public void setCarReviewDateStatus(@ComponentVolumeStatus String carReviewDateStatus) {
			this.carReviewDateStatus = carReviewDateStatus;
		}

		@ComponentVolumeStatus
		public String getCarReviewStatus() {
			return carReviewStatus;
		}

		public void setCarReviewStatus(@ComponentVolumeStatus String carReviewStatus) {
			this.carReviewStatus = carReviewStatus;
		}

		public float getAlignmentProgress() {
			return alignmentProgress;
		}

		public void setAlignmentProgress(float alignmentProgress) {
			this.alignmentProgress = alignmentProgress;
		}

		public float getOilChangeProgress() {
			return oilChangeProgress;
		}

		public void setOilChangeProgress(float oilChangeProgress) {
			this.oilChangeProgress = oilChangeProgress;
		}

		public float getCarReviewDistanceProgress() {
			return carReviewDistanceProgress;
		}

		public void setCarReviewDistanceProgress(float carReviewDistanceProgress) {
			this.carReviewDistanceProgress = carReviewDistanceProgress;
		}

		public float getCarReviewDateProgress() {
			return carReviewDateProgress;
		}

		public void setCarReviewDateProgress(float carReviewDateProgress) {
			this.carReviewDateProgress = carReviewDateProgress;
		}

		public float getCarReviewProgress() {
			return carReviewProgress;
		}

		public void setCarReviewProgress(float carReviewProgress) {
			this.carReviewProgress = carReviewProgress;
		}

		@Override
		public String toString() {
			// The output leaves out nextCarReviewDistance, nextCarReviewDate and
			// nextOilChangeDistance, so those values must be read through their getters when
			// inspecting an instance.
			return "Review{" +
					"nextAlignmentDistance=" + nextAlignmentDistance +
					", carReviewPeriod=" + carReviewPeriod +
					", alignmentStatus='" + alignmentStatus + '\'' +
					", oilChangeStatus='" + oilChangeStatus + '\'' +
					", carReviewDistanceStatus='" + carReviewDistanceStatus + '\'' +
					", carReviewDateStatus='" + carReviewDateStatus + '\'' +
					", carReviewStatus='" + carReviewStatus + '\'' +
					", alignmentProgress=" + alignmentProgress +
					", oilChangeProgress=" + oilChangeProgress +
					", carReviewDistanceProgress=" + carReviewDistanceProgress +
					", carReviewDateProgress=" + carReviewDateProgress +
					", carReviewProgress=" + carReviewProgress +
					'}';
		}
	}
}
